/*
 * Carries one asset id between components as a Parcelable. writeToParcel writes the single string
 * and CREATOR reads it back into a new instance. CastFromBundleTest expects this id to end up as
 * the source's name in the receiver configuration.
 */
package com.branovex.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What analytics report of the stream being played.
 */
public class AnalyticsMetaData implements Parcelable {

    public final String assetId;

    public AnalyticsMetaData(String assetId) {
        this.assetId = assetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnalyticsMetaData> CREATOR = new Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel in) {
            return new AnalyticsMetaData(in.readString());
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };
}
