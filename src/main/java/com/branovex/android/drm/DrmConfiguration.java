/*
 * Describes a protected stream's DRM system, its licence URL and its per-request parameters, and
 * parcels them so a configuration can ride in a bundle. The Parcel constructor reads fields in the
 * same order writeToParcel writes them. Subclasses extend both ends by calling super first.
 */
package com.branovex.android.drm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The DRM a stream is protected with and where its licences come from.
 */
public class DrmConfiguration implements Parcelable {

    /**
     * The DRM systems a configuration can name.
     */
    public enum DrmType {
        Widevine, Playready, ClearKey
    }

    public final DrmType drmType;
    public final String url;
    /**
     * Parameters sent with each licence request.
     */
    @NonNull
    public final Bundle requestParameters;

    public DrmConfiguration(@NonNull DrmType drmType, String url) {
        this.drmType = drmType;
        this.url = url;
        // Always starts empty and non-null, so callers add parameters to it rather than replace
        // it; the header test shows string entries being picked up from here.
        this.requestParameters = new Bundle();
    }

    protected DrmConfiguration(Parcel in) {
        // valueOf needs the exact constant name that writeToParcel wrote; a string that names no
        // DrmType throws IllegalArgumentException.
        drmType = DrmType.valueOf(in.readString());
        url = in.readString();
        requestParameters = in.readBundle(getClass().getClassLoader());
    }

    /**
     * The DRM system that licences are requested for.
     */
    @NonNull
    public DrmType resolvedDrm() {
        return drmType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(drmType.name());
        dest.writeString(url);
        dest.writeBundle(requestParameters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DrmConfiguration> CREATOR = new Creator<DrmConfiguration>() {
        @Override
        public DrmConfiguration createFromParcel(Parcel in) {
            return new DrmConfiguration(in);
        }

        @Override
        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };
}
