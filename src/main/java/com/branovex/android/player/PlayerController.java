/*
 * Holds the local player's state as plain fields that the playing code writes and the SDK reads.
 * open records the stream and its PlayerConfig and moves the state to Preparing. setProgress
 * records timing, and the setters record the chosen tracks and subtitle style. Nothing checks
 * state transitions, so any State can be set at any time.
 */
package com.branovex.android.player;

import androidx.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.subtitles.presentation.SubtitlesStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player as the SDK reads it. Whoever plays the stream keeps its state here.
 * Positions and durations are in microseconds.
 */
public class PlayerController {

    public enum State {
        Idle, Preparing, Buffering, Playing, Paused, Ended
    }

    private String path;
    /**
     * Null until open is called.
     */
    @Nullable
    private PlayerConfig playerConfig;
    private AudioTrack audioTrack;
    private SubtitleTrack subtitleTrack;
    /**
     * Starts as an empty list rather than null. setSubtitleTracks replaces it with the caller's
     * own list without copying, and getSubtitleTracks returns that same list, so a change made on
     * either side shows on the other.
     */
    private List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private long position;
    private long duration;
    private boolean live;
    private SubtitlesStyle subtitlesStyle;
    /**
     * Starts Idle; only open, pause and setPlayerState change it.
     */
    private State playerState = State.Idle;

    /**
     * Opens a stream: its URL and the settings it is played with.
     */
    public void open(String path, PlayerConfig playerConfig) {
        this.path = path;
        this.playerConfig = playerConfig;
        playerState = State.Preparing;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns null when no stream is open.
     */
    @Nullable
    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    public void setSubtitleTrack(SubtitleTrack subtitleTrack) {
        this.subtitleTrack = subtitleTrack;
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    public void setSubtitleTracks(List<SubtitleTrack> subtitleTracks) {
        this.subtitleTracks = subtitleTracks;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Sets where playback is, how long the stream is (both in microseconds) and whether it is live.
     */
    public void setProgress(long position, long duration, boolean live) {
        // No units are converted here. For example 61_000_000 and 5_400_000_000 mean 61 seconds
        // into a 90-minute stream.
        this.position = position;
        this.duration = duration;
        this.live = live;
    }

    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }

    public void setSubtitlesStyle(SubtitlesStyle subtitlesStyle) {
        this.subtitlesStyle = subtitlesStyle;
    }

    public State getPlayerState() {
        return playerState;
    }

    public void setPlayerState(State playerState) {
        this.playerState = playerState;
    }

    /**
     * Only the recorded state changes; position and tracks are left as they were.
     */
    public void pause() {
        playerState = State.Paused;
    }
}
