/*
 * An audio track built with an index, on top of the shared track fields.
 */
package com.branovex.android.player.models;

public class AudioTrack extends Track {

    private final int index;

    public AudioTrack(int index) {
        this.index = index;
    }
}
