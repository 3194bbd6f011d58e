/*
 * Groups the per-stream settings (user, content type, DRM and adverts) and guesses a content type
 * from a URL when none is set.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;

import java.util.Locale;

/**
 * The settings a stream was opened with.
 */
public class PlayerConfig {

    public String userID;
    /**
     * One of the SdkConsts content types; unknown means it is guessed from the URL.
     */
    public int contentType = SdkConsts.CONTENT_TYPE_UNKNOWN;
    public DrmConfiguration drmConfiguration;
    public AdRequest adRequest;

    /**
     * Guesses the content type from the path of the URL.
     */
    public static int guessFormat(String url) {
        // Only the path is checked, so a query or fragment cannot hide the extension. For example
        // a.mpd?x=1 has the path a.mpd and gives DASH.
        String path = Uri.parse(url).getPath();
        // Lowercasing with Locale.US makes Video.ISM/Manifest match .ism/manifest whatever the
        // device locale. A URL with no path becomes empty and falls through to UNKNOWN.
        path = path == null ? "" : path.toLowerCase(Locale.US);
        if (path.endsWith(".mpd")) {
            return SdkConsts.CONTENT_TYPE_DASH;
        } else if (path.endsWith(".m3u8")) {
            return SdkConsts.CONTENT_TYPE_HLS;
        } else if (path.endsWith(".ism/manifest")) {
            return SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING;
        } else if (path.endsWith(".mp4")) {
            return SdkConsts.CONTENT_TYPE_MP4;
        }
        return SdkConsts.CONTENT_TYPE_UNKNOWN;
    }
}
