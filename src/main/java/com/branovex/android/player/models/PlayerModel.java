/*
 * Collects a stream's audio, subtitle and video tracks in the order they are added, and records
 * which video quality is current by its format string. getCurrentVideoQuality searches every
 * quality of every video track for that string.
 */
package com.branovex.android.player.models;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of a stream and the video format being played.
 */
public class PlayerModel {

    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private final List<VideoTrack> videoTracks = new ArrayList<>();
    @Nullable
    private String videoFormat;

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public void addAudioTrack(AudioTrack track) {
        audioTracks.add(track);
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    public void addSubtitleTrack(SubtitleTrack track) {
        subtitleTracks.add(track);
    }

    public List<VideoTrack> getVideoTracks() {
        return videoTracks;
    }

    public void addVideoTrack(VideoTrack track) {
        videoTracks.add(track);
    }

    public VideoTrack getVideoTrack(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return videoTracks.get(index);
    }

    /**
     * Sets the format of the quality being played; null when none is.
     */
    public void setVideoFormat(@Nullable String format) {
        videoFormat = format;
    }

    /**
     * Returns the quality whose format was set, or null.
     */
    @Nullable
    public VideoTrackQuality getCurrentVideoQuality() {
        for (VideoTrack track : videoTracks) {
            for (VideoTrackQuality quality : track.getQualities()) {
                // equals is called on the quality's format, so a null videoFormat never matches.
                // For example a quality from track 0 at 960x540 and 800000 b/s matches only
                // 0:960x540@800000, and the first match in track order wins.
                if (quality.getFormat().equals(videoFormat)) {
                    return quality;
                }
            }
        }
        return null;
    }
}
