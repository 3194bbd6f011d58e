/*
 * Checks reading and changing track selection on a cast stream.
 * GoogleCastManager.getCurrentPlayerState turns the receiver's MediaTracks and active track ids
 * into a PlayerModel plus the current audio, subtitle and video choice, and the select methods
 * send a new set of active ids. The setup casts from a Bundle with two subtitles, while the
 * StandInReceiver adds two audio and three video tracks as if read from the manifest. It then
 * marks audio 10, video 20 and subtitle 0 active.
 */
package com.branovex.sdk.googlecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteTracksTest {

    private StandInReceiver receiver;
    private RemoteMediaClient client;

    private static MediaTrack video(long id, String customData) throws Exception {
        return new MediaTrack.Builder(id, MediaTrack.TYPE_VIDEO)
                .setCustomData(new JSONObject(customData)).build();
    }

    @Before
    public void castWithStreamTracks() throws Exception {
        // Track 22 has a bandwidth but no width or height, and readsTheReceiversTracks expects
        // only two qualities, so it is left out.
        receiver = new StandInReceiver(RuntimeEnvironment.getApplication(), Arrays.asList(
                new MediaTrack.Builder(10, MediaTrack.TYPE_AUDIO).setLanguage("en").build(),
                new MediaTrack.Builder(11, MediaTrack.TYPE_AUDIO).setLanguage("de").build(),
                video(20, "{bandwidth: 1000000, width: 1280, height: 720}"),
                video(21, "{bandwidth: 3000000, width: 1920, height: 1080}"),
                video(22, "{bandwidth: 500000}")));
        // The subtitles are sent with the load, so they take Cast ids 0 and 1, which the active id
        // 0 below and the expected ids "0" and "1" depend on.
        ArrayList<Bundle> subtitles = new ArrayList<>();
        for (String language : new String[]{"en", "fr"}) {
            Bundle subtitle = new Bundle();
            subtitle.putString("INTENT_SUBTITLE_LANGUAGE", language);
            subtitle.putString("INTENT_SUBTITLE_URL", "https://example.com/" + language + ".vtt");
            subtitles.add(subtitle);
        }
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", "https://example.com/a.mpd");
        bundle.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subtitles);
        GoogleCastManager.startCasting(bundle, receiver, null);
        client = receiver.getCurrentCastSession().getRemoteMediaClient();
        // This comes after the load because the receiver's load resets the active ids to those in
        // the load options.
        client.setActiveMediaTracks(new long[]{10, 20, 0});
    }

    private long[] activeIds() {
        return client.getMediaStatus().getActiveTrackIds();
    }

    private RemotePlayerState state() {
        return GoogleCastManager.getCurrentPlayerState(receiver);
    }

    @Test
    public void readsTheReceiversTracks() {
        RemotePlayerState state = state();

        PlayerModel model = state.getPlayerModel();
        assertEquals(Arrays.asList("10", "11"), Arrays.asList(
                model.getAudioTracks().get(0).getId(), model.getAudioTracks().get(1).getId()));
        assertEquals("de", model.getAudioTracks().get(1).getLanguage());
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(
                model.getSubtitleTracks().get(0).getId(), model.getSubtitleTracks().get(1).getId()));
        // The stream's video tracks become qualities of one video track, with quality 1 being
        // track 21.
        assertEquals(1, model.getVideoTracks().size());
        List<VideoTrackQuality> qualities = model.getVideoTrack(0).getQualities();
        assertEquals(2, qualities.size());
        assertEquals(3000000, qualities.get(1).getBitrate());
        assertEquals(1920, qualities.get(1).getWidth());
        assertEquals(1080, qualities.get(1).getHeight());
        assertEquals("10", state.getAudioTrack().getId());
        assertEquals("0", state.getSubtitleTrack().getId());
        // A quality keeps its Cast track id in originalTrackIndex.
        assertEquals(20, state.getVideoQuality().getOriginalTrackIndex());
    }

    /**
     * The new id list is rebuilt in the order video, audio, subtitle, whatever the old order was.
     * For example, {10, 20, 0} becomes {20, 11, 0} after choosing audio 11, and a null choice
     * drops that kind's id altogether.
     */
    @Test
    public void eachSelectionKeepsTheOtherActiveTracks() {
        // state() is read afresh for every call, so each selection starts from the ids the
        // previous one left.
        GoogleCastManager.selectAudioTrack(receiver, state(),
                state().getPlayerModel().getAudioTracks().get(1));
        assertArrayEquals(new long[]{20, 11, 0}, activeIds());

        GoogleCastManager.selectVideoQuality(receiver, state(),
                state().getPlayerModel().getVideoTrack(0).getQualities().get(1));
        assertArrayEquals(new long[]{21, 11, 0}, activeIds());

        GoogleCastManager.selectSubtitleTrack(receiver, state(),
                state().getPlayerModel().getSubtitleTracks().get(1));
        assertArrayEquals(new long[]{21, 11, 1}, activeIds());

        GoogleCastManager.selectSubtitleTrack(receiver, state(), null);
        assertArrayEquals(new long[]{21, 11}, activeIds());
        GoogleCastManager.selectVideoQuality(receiver, state(), null);
        assertArrayEquals(new long[]{11}, activeIds());
    }

    @Test
    public void noSessionGivesNoState() {
        // With no current CastSession there is nothing to read, and the state is null rather than
        // an empty model.
        receiver.disconnect();

        assertNull(state());
    }
}
