/*
 * Wraps an advert request bundle so it can travel inside an intent bundle as a Parcelable.
 * writeToParcel writes the bundle whole and CREATOR reads it back.
 */
package com.branovex.android.adverts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The adverts to play with a stream. The request's "TAG_URL_KEY" holds the ad tag URL.
 */
public class AdRequest implements Parcelable {

    public final Bundle request;

    public AdRequest(Bundle request) {
        this.request = request;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(request);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            // Reading with this class's loader lets the bundle resolve any Parcelable values it
            // holds.
            return new AdRequest(in.readBundle(AdRequest.class.getClassLoader()));
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };
}
