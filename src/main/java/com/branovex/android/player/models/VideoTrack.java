/*
 * A video track holding its qualities; getQualities returns the live list, not a copy.
 */
package com.branovex.android.player.models;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    /**
     * Package-private, so MutableVideoTrack can add to it.
     */
    final List<VideoTrackQuality> qualities = new ArrayList<>();

    public List<VideoTrackQuality> getQualities() {
        return qualities;
    }
}
