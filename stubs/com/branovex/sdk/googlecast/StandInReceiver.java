/*
 * Overrides only the SessionManager, CastSession and RemoteMediaClient calls these tests use, and
 * keeps what is sent in fields.
 */
package com.branovex.sdk.googlecast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzar;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google Cast receiver, a device that can't be had here. It is the real Cast SDK's
 * SessionManager, with a CastSession and a RemoteMediaClient that keep what a receiver keeps
 * instead of talking to one: the loaded MediaInfo and load options, the active track ids, the
 * text track style set, and the stream's own audio and video tracks, which a receiver reads from
 * the manifest and which its caller gives here. It can be disconnected.
 */
public class StandInReceiver extends SessionManager {

    private final Client client;
    private final CastSession session;
    private boolean connected = true;

    public StandInReceiver(Context context, List<MediaTrack> streamTracks) {
        super(null, null);
        client = new Client(streamTracks);
        session = new CastSession(context.getApplicationContext(), "stand-in", "session", null,
                null, null) {
            @Override
            public RemoteMediaClient getRemoteMediaClient() {
                return client;
            }
        };
    }

    @Override
    public CastSession getCurrentCastSession() {
        return connected ? session : null;
    }

    public void disconnect() {
        connected = false;
    }

    public MediaLoadOptions getLoadOptions() {
        return client.loadOptions;
    }

    public TextTrackStyle getTextTrackStyle() {
        return client.textTrackStyle;
    }

    private static class Client extends RemoteMediaClient {

        private final List<MediaTrack> streamTracks;
        private MediaInfo mediaInfo;
        private MediaLoadOptions loadOptions;
        private long[] activeTrackIds = new long[0];
        private TextTrackStyle textTrackStyle;

        Client(List<MediaTrack> streamTracks) {
            super(new zzar(null));
            this.streamTracks = streamTracks;
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo,
                                                      MediaLoadOptions loadOptions) {
            // The tracks sent with the load come first, then those found in the stream.
            List<MediaTrack> tracks = new ArrayList<>();
            if (mediaInfo.getMediaTracks() != null) {
                tracks.addAll(mediaInfo.getMediaTracks());
            }
            tracks.addAll(streamTracks);
            mediaInfo.getWriter().setMediaTracks(tracks);
            this.mediaInfo = mediaInfo;
            this.loadOptions = loadOptions;
            activeTrackIds = loadOptions.getActiveTrackIds() != null ?
                    loadOptions.getActiveTrackIds() : new long[0];
            // This returns null, where the Cast SDK returns a PendingResult for the request;
            // setActiveMediaTracks and setTextTrackStyle do the same.
            return null;
        }

        @Override
        public MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        @Override
        public MediaStatus getMediaStatus() {
            if (mediaInfo == null) {
                return null;
            }
            return new MediaStatus.Builder()
                    .setMediaInfo(mediaInfo)
                    .setActiveTrackIds(activeTrackIds)
                    .build();
        }

        @Override
        public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
            activeTrackIds = trackIds;
            return null;
        }

        @Override
        public PendingResult<MediaChannelResult> setTextTrackStyle(TextTrackStyle style) {
            textTrackStyle = style;
            return null;
        }
    }
}
