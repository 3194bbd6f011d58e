/*
 * Snapshots the receiver's tracks and the active audio track, subtitle track, video track and
 * video quality, all as final fields. Nothing in it changes after construction, so a caller reads
 * a fresh state after each selection instead of reusing an old one, as CastExample does.
 */
package com.branovex.sdk.googlecast;

import androidx.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;

/**
 * The receiver's tracks and the ones active on it. Pass one of its tracks back to
 * GoogleCastManager to select it.
 */
public class RemotePlayerState {

    private final PlayerModel playerModel;
    @Nullable
    private final AudioTrack audioTrack;
    @Nullable
    private final SubtitleTrack subtitleTrack;
    @Nullable
    private final VideoTrack videoTrack;
    @Nullable
    private final VideoTrackQuality videoQuality;

    /**
     * Each active entry may be null, meaning nothing of that kind is active.
     */
    public RemotePlayerState(PlayerModel playerModel, @Nullable AudioTrack audioTrack,
                             @Nullable SubtitleTrack subtitleTrack, @Nullable VideoTrack videoTrack,
                             @Nullable VideoTrackQuality videoQuality) {
        this.playerModel = playerModel;
        this.audioTrack = audioTrack;
        this.subtitleTrack = subtitleTrack;
        this.videoTrack = videoTrack;
        this.videoQuality = videoQuality;
    }

    /**
     * All the receiver's tracks.
     */
    public PlayerModel getPlayerModel() {
        return playerModel;
    }

    @Nullable
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    @Nullable
    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return videoQuality;
    }
}
