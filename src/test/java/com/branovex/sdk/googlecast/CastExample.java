/*
 * Runs an end-to-end cast under Robolectric. It sets up a receiver with two audio and two video
 * tracks, a local player playing a DRM-protected DASH stream, a plugin and a cast info provider,
 * then hands the player to GoogleCastManager.startCasting. It then reads the receiver's state,
 * selects audio, subtitle and video through GoogleCastManager, sets a subtitle style and prints
 * each result. Each selection is followed by a fresh getCurrentPlayerState, because a
 * RemotePlayerState does not change once built.
 */
package com.branovex.sdk.googlecast;

import android.graphics.Typeface;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.subtitles.presentation.SubtitlesStyle;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does: casts its local player to a receiver (the stand-in in stubs/), then steers it.
 * Run it with: mvn -B -q test -Dtest=CastExample
 */
@RunWith(RobolectricTestRunner.class)
public class CastExample {

    @Test
    public void run() throws Exception {
        // The receiver; a real app takes the SessionManager from CastContext.
        StandInReceiver receiver = new StandInReceiver(RuntimeEnvironment.getApplication(),
                Arrays.asList(
                        new MediaTrack.Builder(10, MediaTrack.TYPE_AUDIO).setLanguage("en").build(),
                        new MediaTrack.Builder(11, MediaTrack.TYPE_AUDIO).setLanguage("de").build(),
                        new MediaTrack.Builder(20, MediaTrack.TYPE_VIDEO).setCustomData(
                                new JSONObject("{bandwidth: 800000, width: 960, height: 540}")).build(),
                        new MediaTrack.Builder(21, MediaTrack.TYPE_VIDEO).setCustomData(
                                new JSONObject("{bandwidth: 2500000, width: 1920, height: 1080}")).build()));

        // The local player, playing a DRM protected stream with two sideloaded subtitles.
        PlayerConfig config = new PlayerConfig();
        // The same id is given to the DRMtoday configuration below as its user id.
        config.userID = "viewer-42";
        // A licence host under staging, which drmTodayEnvironmentFollowsTheLicenceUrl expects to
        // map to the STAGING environment.
        config.drmConfiguration = new DrmTodayConfiguration(DrmConfiguration.DrmType.Widevine,
                "https://lic.staging.drmtoday.com", "viewer-42", "session-1", "merchant");
        PlayerController player = new PlayerController();
        player.open("https://cdn.example.com/movie/manifest.mpd", config);
        // In microseconds, as PlayerController takes them: 61 seconds into a 5400-second stream
        // that is not live.
        player.setProgress(61_000_000L, 5_400_000_000L, false);
        player.setPlayerState(PlayerController.State.Playing);
        AudioTrack audio = new AudioTrack(1);
        audio.setLanguage("en");
        player.setAudioTrack(audio);
        List<SubtitleTrack> subtitles = new ArrayList<>();
        // Builds two sideloaded WebVTT tracks, English then French. The later get(1) on the remote
        // subtitle list is titled French, matching this order.
        for (String language : new String[]{"en", "fr"}) {
            SubtitleTrack subtitle = new SubtitleTrack();
            subtitle.setName(language.toUpperCase());
            subtitle.setLanguage(language);
            subtitle.setMimeType("text/vtt");
            subtitle.setUrl("https://cdn.example.com/movie/" + language + ".vtt");
            subtitle.setSideloaded(true);
            subtitles.add(subtitle);
        }
        // Stored as given, not copied.
        player.setSubtitleTracks(subtitles);

        // Both callbacks only print what they receive, to show where an app can hook into a cast.
        PlayerSDK.getPlugins().add((intent, playerConfiguration) ->
                System.out.println("Plugin got playerConfiguration " + playerConfiguration.names()));
        GoogleCastManager.setCastInfoProvider((intent, receiverConfig) ->
                System.out.println("Receiver JSON: " + receiverConfig));

        // Casts from the local player rather than from a bundle; the next line prints the local
        // state that casting left behind.
        GoogleCastManager.startCasting(player, receiver, null);
        System.out.println("Local player: " + player.getPlayerState());
        System.out.println("Receiver loaded " + receiver.getCurrentCastSession()
                .getRemoteMediaClient().getMediaInfo().getContentId() + " at "
                + receiver.getLoadOptions().getPlayPosition() + " ms");

        // Activates video track 20 and audio track 10 directly on the remote client, as if the
        // receiver had chosen them, so the next state read has active tracks to mark.
        receiver.getCurrentCastSession().getRemoteMediaClient()
                .setActiveMediaTracks(new long[]{20, 10});
        RemotePlayerState state = GoogleCastManager.getCurrentPlayerState(receiver);
        print("Remote tracks", state);

        // Index 1 follows the receiver's track list order, 10 (en) then 11 (de), so this picks
        // German.
        GoogleCastManager.selectAudioTrack(receiver, state,
                state.getPlayerModel().getAudioTracks().get(1));
        // Read again because the previous state would still report the old audio track.
        state = GoogleCastManager.getCurrentPlayerState(receiver);
        GoogleCastManager.selectSubtitleTrack(receiver, state,
                state.getPlayerModel().getSubtitleTracks().get(1));
        state = GoogleCastManager.getCurrentPlayerState(receiver);
        // Both video MediaTracks appear as qualities of video track 0, and index 1 is the
        // 1920x1080 one listed second.
        GoogleCastManager.selectVideoQuality(receiver, state,
                state.getPlayerModel().getVideoTrack(0).getQualities().get(1));
        print("After selecting German audio, French subtitles and 1080p",
                GoogleCastManager.getCurrentPlayerState(receiver));

        // The builder starts from the documented defaults, so unset values such as the black
        // background stay as they are. The font family string is passed alongside the style, and
        // the receiver's font family is printed below.
        GoogleCastManager.setSubtitleStyle(receiver, SubtitlesStyle.Builder.create(null, false)
                .foregroundColor(0xFFFFFF00, false)
                .edgeType(TextTrackStyle.EDGE_TYPE_DROP_SHADOW, false)
                .fontScale(1.25f)
                .typeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .get(), "sans-serif");
        // Reads the TextTrackStyle the receiver was given, to show how the SDK style was carried
        // over.
        TextTrackStyle style = receiver.getTextTrackStyle();
        System.out.printf("Receiver subtitle style: %s, style %d, scale %s, colour #%08X%n",
                style.getFontFamily(), style.getFontStyle(), style.getFontScale(),
                style.getForegroundColor());
        // May be null, hence the none branch.
        SubtitlesStyle loaded = GoogleCastManager.getSubtitleStyle(receiver);
        System.out.println("Style loaded with the stream: "
                + (loaded == null ? "none" : "scale " + loaded.fontScale));
    }

    /**
     * Marks active entries by identity (==), so a state's active tracks must be the very objects
     * in its PlayerModel lists, not equal copies.
     */
    private static void print(String title, RemotePlayerState state) {
        System.out.println(title + ":");
        for (AudioTrack track : state.getPlayerModel().getAudioTracks()) {
            System.out.println("  audio " + track.getId() + " " + track.getLanguage()
                    + (track == state.getAudioTrack() ? " (active)" : ""));
        }
        for (SubtitleTrack track : state.getPlayerModel().getSubtitleTracks()) {
            System.out.println("  subtitles " + track.getId() + " " + track.getLabel()
                    + (track == state.getSubtitleTrack() ? " (active)" : ""));
        }
        // All qualities are read from video track 0, the same track that selectVideoQuality took
        // its choice from above.
        state.getPlayerModel().getVideoTrack(0).getQualities().forEach(quality ->
                System.out.println("  video " + quality.getOriginalTrackIndex() + " "
                        + quality.getWidth() + "x" + quality.getHeight() + " "
                        + quality.getBitrate() + " b/s"
                        + (quality == state.getVideoQuality() ? " (active)" : "")));
    }
}
