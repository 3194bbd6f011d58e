/*
 * Checks that GoogleCastManager.startCasting hands a local PlayerController's playback over to the
 * Cast receiver. The stream URL, content type, duration, position, sideloaded subtitles, viewer id
 * and chosen languages must end up in the loaded MediaInfo and load options, and a playing player
 * must end up paused. The helpers build a player and subtitle tracks, and each test reads back
 * what the StandInReceiver kept. Robolectric runs the tests because the receiver needs an Android
 * Context.
 */
package com.branovex.sdk.googlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branovex.android.SdkConsts;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastFromPlayerTest {

    /**
     * Built with no stream tracks, so the MediaInfo's track list holds only the tracks the sender
     * put in the load. JUnit makes a new test instance for each test, so every test gets its own
     * receiver.
     */
    private final StandInReceiver receiver =
            new StandInReceiver(RuntimeEnvironment.getApplication(), new ArrayList<>());

    private static SubtitleTrack subtitle(String name, String url, boolean sideloaded) {
        SubtitleTrack track = new SubtitleTrack();
        track.setName(name);
        // The name doubles as the language, so a track named "en" in the asserts below also has
        // the language "en".
        track.setLanguage(name);
        track.setMimeType("text/vtt");
        track.setUrl(url);
        track.setSideloaded(sideloaded);
        return track;
    }

    /**
     * Only an opened player with a config is cast: aPlayerWithoutConfigSendsNothing shows that a
     * player never opened sends no MediaInfo.
     */
    private static PlayerController player(PlayerController.State state) {
        PlayerConfig config = new PlayerConfig();
        config.userID = "viewer";
        config.contentType = SdkConsts.CONTENT_TYPE_DASH;
        PlayerController player = new PlayerController();
        player.open("https://example.com/stream", config);
        // Position 12_345_678 and duration 90_500_000. The asserts expect a play position of
        // 12_345, which is the value divided by 1000 with the rest dropped, and a stream duration
        // of 90, which is the value divided by a million.
        player.setProgress(12_345_678L, 90_500_000L, false);
        player.setPlayerState(state);
        return player;
    }

    @Test
    public void castsThePlayingStreamAndPausesThePlayer() throws Exception {
        PlayerController player = player(PlayerController.State.Playing);
        AudioTrack audio = new AudioTrack(1);
        audio.setLanguage("de");
        player.setAudioTrack(audio);
        player.setSubtitleTrack(subtitle("fr", null, false));
        // Of these four tracks, only en and it have both a URL and the sideloaded flag, and the
        // asserts expect just those two. They are numbered 0 and 1 in list order, so it gets id 1
        // although it is fourth here.
        player.setSubtitleTracks(Arrays.asList(
                subtitle("en", "https://example.com/en.vtt", true),
                subtitle("fr", null, false),
                subtitle("es", null, true),
                subtitle("it", "https://example.com/it.vtt", true)));

        GoogleCastManager.startCasting(player, receiver, null);

        MediaInfo info = receiver.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertEquals("https://example.com/stream", info.getContentId());
        assertEquals("application/dash+xml", info.getContentType());
        assertEquals(90, info.getStreamDuration());
        assertTrue(receiver.getLoadOptions().getAutoplay());
        assertEquals(12_345, receiver.getLoadOptions().getPlayPosition());
        List<MediaTrack> tracks = info.getMediaTracks();
        assertEquals(2, tracks.size());
        assertEquals(0, tracks.get(0).getId());
        assertEquals("https://example.com/en.vtt", tracks.get(0).getContentId());
        assertEquals("en", tracks.get(0).getName());
        assertEquals(1, tracks.get(1).getId());
        assertEquals("https://example.com/it.vtt", tracks.get(1).getContentId());
        JSONObject playerConfiguration = info.getCustomData().getJSONObject("playerConfiguration");
        assertEquals("viewer", playerConfiguration.getString("viewerId"));
        assertEquals("de", playerConfiguration.getString("preferredAudioLanguage"));
        // The chosen text language sits at the top level of the custom data, not inside
        // playerConfiguration like the audio language.
        assertEquals("fr", info.getCustomData().getString("preferredTextLanguage"));
        assertEquals(PlayerController.State.Paused, player.getPlayerState());
    }

    @Test
    public void aPausedPlayerLoadsWithoutAutoplay() {
        GoogleCastManager.startCasting(player(PlayerController.State.Paused), receiver, null);

        assertFalse(receiver.getLoadOptions().getAutoplay());
    }

    @Test
    public void aPlayerWithoutConfigSendsNothing() {
        PlayerController player = new PlayerController();
        player.setPlayerState(PlayerController.State.Playing);

        GoogleCastManager.startCasting(player, receiver, null);

        assertNull(receiver.getCurrentCastSession().getRemoteMediaClient().getMediaInfo());
        assertEquals(PlayerController.State.Playing, player.getPlayerState());
    }
}
