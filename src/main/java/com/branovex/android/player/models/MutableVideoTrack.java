/*
 * Qualities are appended to the inherited list, so getQualities returns them in the order they
 * were added.
 */
package com.branovex.android.player.models;

/**
 * A video track that qualities can be added to while it is being built.
 */
public class MutableVideoTrack extends VideoTrack {

    public void addQuality(VideoTrackQuality quality) {
        qualities.add(quality);
    }
}
