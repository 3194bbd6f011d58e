/*
 * Defines the integer content types and maps each one to the MIME type a player or receiver
 * expects. Any other value, including UNKNOWN, maps to null.
 */
package com.branovex.android;

import androidx.annotation.Nullable;

/**
 * Constants shared across the player SDK.
 */
public final class SdkConsts {

    /**
     * Content types. UNKNOWN is also what a bundle without a content type reads as.
     */
    public static final int CONTENT_TYPE_UNKNOWN = -1;
    public static final int CONTENT_TYPE_DASH = 0;
    public static final int CONTENT_TYPE_HLS = 1;
    public static final int CONTENT_TYPE_SMOOTHSTREAMING = 2;
    public static final int CONTENT_TYPE_MP4 = 3;

    private SdkConsts() {
    }

    /**
     * Returns the MIME type of a content type, or null for an unknown one.
     */
    @Nullable
    public static String contentTypeToMimeType(int contentType) {
        // For example CONTENT_TYPE_HLS (1) gives application/x-mpegURL, while -1 or 7 fall to the
        // default and give null, so callers must handle a null result.
        switch (contentType) {
            case CONTENT_TYPE_DASH:
                return "application/dash+xml";
            case CONTENT_TYPE_HLS:
                return "application/x-mpegURL";
            case CONTENT_TYPE_SMOOTHSTREAMING:
                return "application/vnd.ms-sstr+xml";
            case CONTENT_TYPE_MP4:
                return "video/mp4";
            default:
                return null;
        }
    }
}
