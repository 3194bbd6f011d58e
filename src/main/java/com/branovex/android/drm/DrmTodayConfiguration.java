/*
 * Extends the base DRM configuration with DRMtoday account ids. The three constructor ids are
 * fixed, while assetId, variantId and authToken may be set afterwards. Parcelling appends six
 * strings after the base fields, and this class's own CREATOR is what rebuilds the subclass rather
 * than a plain DrmConfiguration.
 */
package com.branovex.android.drm;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * A DRM configuration whose licences come from DRMtoday. The optional ids are left out of
 * requests when null or empty.
 */
public class DrmTodayConfiguration extends DrmConfiguration {

    public final String userId;
    public final String sessionId;
    public final String merchant;
    /**
     * Left mutable so a caller can fill it in after construction, as CastFromBundleTest does.
     */
    public String assetId;
    public String variantId;
    public String authToken;

    public DrmTodayConfiguration(@NonNull DrmType drmType, String url, String userId,
                                 String sessionId, String merchant) {
        super(drmType, url);
        this.userId = userId;
        this.sessionId = sessionId;
        this.merchant = merchant;
    }

    protected DrmTodayConfiguration(Parcel in) {
        // The base fields come first in the parcel, so super must read them before these six
        // strings, which follow in the order writeToParcel wrote them.
        super(in);
        userId = in.readString();
        sessionId = in.readString();
        merchant = in.readString();
        assetId = in.readString();
        variantId = in.readString();
        authToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(assetId);
        dest.writeString(variantId);
        dest.writeString(authToken);
    }

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel in) {
            return new DrmTodayConfiguration(in);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };
}
