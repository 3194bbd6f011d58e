/*
 * Describes one video quality by bitrate, size and source track index, and builds the format
 * string that PlayerModel matches against.
 */
package com.branovex.android.player.models;

public class VideoTrackQuality {

    private final int bitrate;
    private int width;
    private int height;
    private int originalTrackIndex;

    public VideoTrackQuality(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The index of the track this quality comes from.
     */
    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    public void setOriginalTrackIndex(int originalTrackIndex) {
        this.originalTrackIndex = originalTrackIndex;
    }

    /**
     * Describes this quality's track, as PlayerModel.setVideoFormat takes it.
     */
    public String getFormat() {
        // For example track index 1, 1920x1080 and 2500000 b/s give 1:1920x1080@2500000. Width,
        // height and index are 0 until set, so the string changes if they are set after a format
        // was recorded.
        return originalTrackIndex + ":" + width + "x" + height + "@" + bitrate;
    }
}
