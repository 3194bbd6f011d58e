/*
 * A subtitle track that adds a URL and a sideloaded flag to the shared track fields.
 */
package com.branovex.android.player.models;

public class SubtitleTrack extends Track {

    private String url;
    private boolean sideloaded;

    /**
     * The name shown to the user.
     */
    public String getLabel() {
        // Returns whatever setName stored, so the label and the name never differ.
        return getName();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True for a track added beside the stream rather than found in it.
     */
    public boolean getSideloaded() {
        return sideloaded;
    }

    public void setSideloaded(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }
}
