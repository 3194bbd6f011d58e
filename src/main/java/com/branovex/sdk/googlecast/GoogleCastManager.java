/*
 * Bridges a local player and a Google Cast receiver in both directions. The first startCasting
 * overload captures a PlayerController's state in a Bundle. The second overload turns that Bundle
 * into a MediaInfo whose custom data is a JSON receiver configuration (DRM, source, languages,
 * ads), then loads it on the current session's RemoteMediaClient. getCurrentPlayerState reads the
 * remote media tracks into a PlayerModel and RemotePlayerState; each select method takes that
 * state, replaces one slot of a three-entry id array and sends the result through setTracks.
 * Subtitle styling is converted both ways between SubtitlesStyle and TextTrackStyle, and an
 * optional static CastInfoProvider sees every receiver config before it is sent.
 */
package com.branovex.sdk.googlecast;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.MutableVideoTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.logutils.Log;
import com.branovex.subtitles.presentation.SubtitlesStyle;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class making Google Cast integration easier.
 */
public final class GoogleCastManager {


    /**
     * Bundle keys that the Bundle overload of startCasting reads back by name. The stream duration
     * under the first key is stored in microseconds, and the live flag is optional, so whether the
     * key is present at all affects the result.
     */
    public static final String INTENT_STREAM_DURATION = "INTENT_STREAM_DURATION";
    public static final String INTENT_STREAM_LIVE = "INTENT_STREAM_LIVE";
    public static final String INTENT_SUBTITLES_STYLE = "INTENT_SUBTITLES_STYLE";


    private static final String TAG = "GoogleCastManager";

    /**
     * Slots in the array that currentIdsFromPlayerState builds in the order video, audio,
     * subtitle. Each select method overwrites exactly one slot before setTracks sends the array.
     */
    private static final int VIDEO_TRACK_IDX = 0;
    private static final int AUDIO_TRACK_IDX = 1;
    private static final int SUBTITLE_TRACK_IDX = 2;

    /**
     * Static, so one provider serves every startCasting call in the process until it is replaced
     * or cleared.
     */
    @Nullable
    private static CastInfoProvider castInfoProvider;

    /**
     * Every member is static, and the private constructor prevents instances.
     */
    private GoogleCastManager() {
    }

    /**
     * Replaces any earlier provider; passing null turns the callback in startCasting off.
     */
    public static void setCastInfoProvider(@Nullable final CastInfoProvider castInfoProvider) {
        GoogleCastManager.castInfoProvider = castInfoProvider;
    }

    /**
     * Collects the playback settings of the given player controller into a bundle, starts
     * casting with it and pauses the local playback.
     */
    public static void startCasting(@NonNull PlayerController playerController,
                                    @NonNull SessionManager sessionManager,
                                    @Nullable MediaMetadata metadata) {
        // Each key written here must match the literal key the Bundle overload reads. A mismatch
        // does not fail; the reader just falls back to that key's default.
        final Bundle bundle = new Bundle();


        bundle.putString("INTENT_URL", playerController.getPath());

        PlayerConfig playerConfig = playerController.getPlayerConfig();
        // This check comes before anything is sent, so a missing config aborts the cast and leaves
        // local playback running.
        if (playerConfig == null) {
            Log.e(TAG, "No playback state found, unable to start session");
            return;
        }

        bundle.putString("INTENT_USER_ID", playerConfig.userID);
        bundle.putInt("INTENT_CONTENT_TYPE", playerConfig.contentType);
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", playerConfig.drmConfiguration);


        // A language is stored only when it is known, so the receiver gets no preferred-language
        // entry instead of a null one.
        final AudioTrack audio = playerController.getAudioTrack();
        if (audio != null && audio.getLanguage() != null) {
            bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE",
                    audio.getLanguage());
        }

        final SubtitleTrack subtitle = playerController.getSubtitleTrack();
        if (subtitle != null && subtitle.getLanguage() != null) {
            bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE",
                    subtitle.getLanguage());
        }

        // Stored exactly as the controller returns it. The Bundle overload divides it by 1000
        // before it reaches MediaLoadOptions.
        bundle.putLong("INTENT_POSITION_TO_PLAY",
                playerController.getPosition());

        bundle.putLong(INTENT_STREAM_DURATION, playerController.getDuration());
        bundle.putBoolean(INTENT_STREAM_LIVE, playerController.isLive());


        ArrayList<Bundle> subtitleBundleArrayList = new ArrayList<>();
        // Only sideloaded tracks that have a URL are forwarded, because the remote text track uses
        // that URL as its content id.
        for (SubtitleTrack subtitleTrack : playerController.getSubtitleTracks()) {
            if (subtitleTrack.getSideloaded() && subtitleTrack.getUrl() != null) {
                Bundle subtitleBundle = new Bundle();
                subtitleBundle.putString("INTENT_SUBTITLE_NAME",
                        subtitleTrack.getLabel());
                subtitleBundle.putString("INTENT_SUBTITLE_LANGUAGE",
                        subtitleTrack.getLanguage());
                subtitleBundle.putString("INTENT_SUBTITLE_MIME_TYPE",
                        subtitleTrack.getMimeType());
                subtitleBundle.putString("INTENT_SUBTITLE_URL",
                        subtitleTrack.getUrl());
                subtitleBundleArrayList.add(subtitleBundle);
            }
        }

        bundle.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST",
                subtitleBundleArrayList);


        // Always stored. A null style just means no text track style is set on the MediaInfo.
        bundle.putParcelable(INTENT_SUBTITLES_STYLE, playerController.getSubtitlesStyle());


        final PlayerController.State playerState = playerController.getPlayerState();
        // Remote playback starts at once only if the local player is playing or about to play. Any
        // other state, such as paused, loads the remote media paused.
        boolean startPlaying = playerState == PlayerController.State.Playing ||
                playerState == PlayerController.State.Preparing ||
                playerState == PlayerController.State.Buffering;
        bundle.putBoolean("INTENT_START_PLAYING", startPlaying);

        bundle.putParcelable("INTENT_ADVERTS_DATA", playerConfig.adRequest);


        // The remote load is requested before the local pause. The local player is paused even if
        // the Bundle overload returns early, for example because there is no cast session.
        startCasting(bundle, sessionManager, metadata);
        // Pause playback on the local player
        playerController.pause();
    }

    @SuppressWarnings("deprecation")
    public static void startCasting(@Nullable final Bundle intent,
                                    @NonNull final SessionManager sessionManager,
                                    @Nullable MediaMetadata metadata) {

        // Without a URL there is nothing to load, so no JSON is built and the provider callback is
        // not invoked.
        final String url = intent.getString("INTENT_URL", null);
        if (url == null) {
            Log.e(TAG, "Url is null. Cannot start casting.");
            return;
        }

        // Two JSON trees are built together. receiverConfigBuilder is the top level that becomes
        // MediaInfo custom data, and playerConfigBuilder is its nested playerConfiguration object;
        // DRM fields, languages and the ad tag are written into both.
        MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(url);
        JSonObjectBuilder receiverConfigBuilder = new JSonObjectBuilder();

        // -1 marks a Bundle without a content type.
        final int contentType = intent.getInt("INTENT_CONTENT_TYPE", -1);

        // Without a content type the format is guessed from the url
        String mimeType;
        if (contentType == -1) {
            mimeType = SdkConsts.contentTypeToMimeType(PlayerConfig.guessFormat(url));
        } else {
            mimeType = SdkConsts.contentTypeToMimeType(contentType);
        }

        // Falls back to video/mp4 when neither the given content type nor the one guessed from the
        // URL maps to a MIME type.
        if (mimeType == null) {
            mimeType = "video/mp4";
        }

        mediaInfoBuilder.setContentType(mimeType.toLowerCase(Locale.US));


        // Has three states. It is null when the key is absent; isLive is then left out of the
        // source entry and the stream type stays -1.
        Boolean liveStream = intent.containsKey(INTENT_STREAM_LIVE)?
                intent.getBoolean(INTENT_STREAM_LIVE): null;


        // add attaches the child JSONObject to its parent right away and by reference, so values
        // put on the child later still show up in the final receiver config.
        JSonObjectBuilder playerConfigBuilder = receiverConfigBuilder.add("playerConfiguration");

        // Depending on whether DRM settings were supplied, we need to either write a
        // DRMtoday-specific entry, or an generic DRM protected stream entry
        boolean isDrmProtected = false;
        final DrmConfiguration drmConfig = intent.getParcelable(
                "INTENT_DRM_CONFIGURATION");
        if (drmConfig != null) {
            // Each license field is written both to the top-level license entry and to
            // playerConfiguration.drm.customData, so the two trees carry the same values.
            if (drmConfig instanceof DrmTodayConfiguration) {
                Log.d(TAG, "Detected DrmToday configuration");
                isDrmProtected = true;

                final DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration)drmConfig;

                JSonObjectBuilder drmconfigBuilder = receiverConfigBuilder.add("drmtoday");
                JSonObjectBuilder playerDrmBuilder = playerConfigBuilder.add("drm");
                JSonObjectBuilder playerDrmCustomDataBuilder = playerDrmBuilder.add("customData");
                drmconfigBuilder.put("userId", drmTodayConfiguration.userId);
                playerDrmCustomDataBuilder.put("userId", drmTodayConfiguration.userId);
                drmconfigBuilder.put("sessionId", drmTodayConfiguration.sessionId);
                playerDrmCustomDataBuilder.put("sessionId", drmTodayConfiguration.sessionId);
                drmconfigBuilder.put("merchant", drmTodayConfiguration.merchant);
                playerDrmCustomDataBuilder.put("merchant", drmTodayConfiguration.merchant);

                // environment and env are derived from the license URL separately. Only the
                // production URL gives PRODUCTION; every other URL gives STAGING. For env, the
                // staging and test URLs get their own suffixed names, and any other URL,
                // production or custom, gets the plain name. For example, the test URL yields
                // STAGING plus the test-suffixed env.
                String environment = "https://lic.drmtoday.com".equals(drmTodayConfiguration.url) ?
                        "PRODUCTION" :
                        "STAGING";
                String drmType;
                if ("https://lic.staging.drmtoday.com".equals(drmTodayConfiguration.url)) {
                    drmType = "DRMtoday_STAGING";
                } else if ("https://lic.test.drmtoday.com".equals(drmTodayConfiguration.url)) {
                    drmType = "DRMtoday_TEST";
                } else {
                    drmType = "DRMtoday";
                }
                drmconfigBuilder.put("environment", environment);
                playerDrmBuilder.put("env", drmType);



                // Optional fields are written only when non-empty, so the receiver sees no key
                // rather than an empty string.
                if (drmTodayConfiguration.assetId != null && !drmTodayConfiguration.assetId.isEmpty()) {
                    drmconfigBuilder.put("assetId", drmTodayConfiguration.assetId);
                    playerDrmCustomDataBuilder.put("assetId", drmTodayConfiguration.assetId);

                }
                if (drmTodayConfiguration.variantId != null && !drmTodayConfiguration.variantId.isEmpty()) {
                    drmconfigBuilder.put("variantId", drmTodayConfiguration.variantId);
                    playerDrmCustomDataBuilder.put("variantId", drmTodayConfiguration.variantId);
                }
                if (drmTodayConfiguration.authToken != null && !drmTodayConfiguration.authToken.isEmpty()) {
                    drmconfigBuilder.put("authToken", drmTodayConfiguration.authToken);
                    playerDrmCustomDataBuilder.put("authToken", drmTodayConfiguration.authToken);
                }

            } else {
                Log.d(TAG, "Detected non-DrmToday configuration");
                String drmType = null;
                String drmLicenseUrlKey = null;
                // Only the two DRM kinds in this switch are mapped. Any other resolved DRM logs a
                // warning, writes no drm entries and leaves drmProtected false, but the stream is
                // still loaded.
                switch (drmConfig.resolvedDrm()) {
                    case Widevine:
                        drmType = "com.widevine.alpha";
                        drmLicenseUrlKey = "widevineLicenseUrl";
                        break;
                    case Playready:
                        drmType = "com.microsoft.playready";
                        drmLicenseUrlKey = "playReadyLicenseUrl";
                        break;
                    default:
                        Log.w(TAG, "Cast only supports Widevine or Playready DRMs");
                }
                if (drmType != null) {
                    isDrmProtected = true;
                    JSonObjectBuilder drmconfigBuilder = receiverConfigBuilder.add("drm");
                    // The top-level drm entry maps the key-system string to the license URL. The
                    // player side gets the generic HeaderDrm env plus the license URL under a key
                    // specific to the DRM kind.
                    drmconfigBuilder.put(drmType, drmConfig.url);
                    JSonObjectBuilder playerDrmBuilder = playerConfigBuilder.add("drm");
                    playerDrmBuilder.put("env", "HeaderDrm");
                    JSonObjectBuilder playerDrmCustomDataBuilder = playerDrmBuilder.add("customData");

                    // Add request parameters to the player configuration
                    playerDrmCustomDataBuilder.put(drmLicenseUrlKey, drmConfig.url);
                    final JSonObjectBuilder builder = playerDrmCustomDataBuilder.add("headers");
                    // Each request parameter becomes a license request header. Bundle.getString
                    // yields null for non-string values, and put then drops that header.
                    for (final String next : drmConfig.requestParameters.keySet()) {
                        builder.put(next, drmConfig.requestParameters.getString(next));
                    }

                }
            }
        }
        // Written even when no DRM config was given, so every receiver config carries an explicit
        // drmProtected flag.
        receiverConfigBuilder.put("drmProtected", isDrmProtected);

        final AnalyticsMetaData analyticsData = intent.getParcelable(
                "INTENT_ANALYTICS_DATA");
        // When analytics data is present, its asset id becomes the source name.
        String assetId = (analyticsData != null)? analyticsData.assetId : null;
        JSonObjectBuilder sourceBuilder = (new JSonObjectBuilder())
            .put("url", url)
            .put("type", mimeType);

        if (liveStream != null)
            sourceBuilder.put("isLive", liveStream);
        if (assetId != null)
            sourceBuilder.put("name", assetId);

        // The source array holds a single entry built from the URL, the MIME type, and the
        // optional live flag and name.
        JSONArray sourceArray = playerConfigBuilder.addArray("source");
        sourceArray.put(sourceBuilder.build());


        // Plugins receive the raw playerConfiguration object after the source is set but before
        // viewerId, the languages and the ad tag are added. Those later puts overwrite any keys of
        // the same name that a plugin writes.
        for (final Plugin plugin: PlayerSDK.getPlugins()) {
            plugin.onRemotePlay(intent, playerConfigBuilder.root);
        }

        boolean startPlaying = intent.getBoolean(
                "INTENT_START_PLAYING", true);
        // put skips null values, so without a user id there is no viewerId key.
        playerConfigBuilder.put(
                "viewerId", intent.getString("INTENT_USER_ID", null));

        String audioLanguage = intent.getString(
                "INTENT_PREFERRED_AUDIO_LANGUAGE", null);
        if (audioLanguage != null) {
            receiverConfigBuilder.put("preferredAudioLanguage", audioLanguage);
            playerConfigBuilder.put("preferredAudioLanguage", audioLanguage);
        }

        String textLanguage = intent.getString(
                "INTENT_PREFERRED_TEXT_LANGUAGE", null);
        if (textLanguage != null) {
            receiverConfigBuilder.put("preferredTextLanguage", textLanguage);
            playerConfigBuilder.put("preferredTextLanguage", textLanguage);
        }


        final AdRequest adRequestData = intent.getParcelable(
                "INTENT_ADVERTS_DATA");
        // Ads are configured only when the request Bundle carries a tag URL. The tag goes to the
        // receiver-level clpp_ima entry and to playerConfiguration.ima.
        if (adRequestData != null) {
            // Support for adverts
            if (adRequestData.request != null) {
                String adTag = adRequestData.request.getString("TAG_URL_KEY");
                if (adTag != null) {
                    JSonObjectBuilder ccConfigBuilder = receiverConfigBuilder.add("chromecast");
                    JSonObjectBuilder imaBuilder = ccConfigBuilder.add("clpp_ima");
                    imaBuilder.put("id", "vid");
                    imaBuilder.put("adTagUrl", adTag);

                    JSonObjectBuilder imaconfigBuilder = playerConfigBuilder.add("ima");
                    imaconfigBuilder.put("adTagUrl", adTag);
                }
            }
        }


        // Text track ids start at 0 and follow the Bundle order; for example, two sideloaded
        // subtitles get ids 0 and 1. getCurrentPlayerState later stores these ids as strings, and
        // the select methods parse them back.
        int subtitlesIdCounter = 0;
        ArrayList<Bundle> subtitleBundleArrayList = intent.getParcelableArrayList(
                "INTENT_SUBTITLE_BUNDLE_ARRAYLIST");

        ArrayList<MediaTrack> remoteTracks = new ArrayList<>();

        if (subtitleBundleArrayList != null) {
            for (Bundle subtitleBundle : subtitleBundleArrayList) {
                MediaTrack.Builder mediaTrackBuilder = new MediaTrack.Builder(
                        subtitlesIdCounter++, MediaTrack.TYPE_TEXT);

                mediaTrackBuilder.setName(
                        subtitleBundle.getString("INTENT_SUBTITLE_NAME"));
                mediaTrackBuilder.setLanguage(
                        subtitleBundle.getString("INTENT_SUBTITLE_LANGUAGE"));
                mediaTrackBuilder.setContentType(
                        subtitleBundle.getString("INTENT_SUBTITLE_MIME_TYPE"));
                mediaTrackBuilder.setContentId(
                        subtitleBundle.getString("INTENT_SUBTITLE_URL"));

                remoteTracks.add(mediaTrackBuilder.build());
            }
        }

        // Built after every entry is written, so the provider sees the exact object that becomes
        // the MediaInfo custom data.
        JSONObject receiverConfig = receiverConfigBuilder.build();
        // The callback runs before the session check below, so it fires even when the load is then
        // abandoned because there is no session.
        if (castInfoProvider != null) {
            castInfoProvider.onSendCastRequest(intent, receiverConfig);
        }
        // Only the top level keys are logged, the config may carry DRM tokens
        Log.i(TAG, "Receiver config keys: " + receiverConfig.names());

        // A generic metadata object is substituted so the MediaInfo always has metadata.
        if (metadata == null) {
            metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        }

        // -1 is passed through when liveness is unknown; otherwise the flag chooses between live
        // and buffered.
        int streamType = -1;
        if (liveStream != null)
            streamType = liveStream?
                MediaInfo.STREAM_TYPE_LIVE: MediaInfo.STREAM_TYPE_BUFFERED;

        // UNKNOWN_DURATION is kept when the Bundle has no duration key.
        long streamDuration = MediaInfo.UNKNOWN_DURATION;
        if (intent.containsKey(GoogleCastManager.INTENT_STREAM_DURATION)) {
            // The stored duration is in microseconds
            streamDuration =
                    intent.getLong(GoogleCastManager.INTENT_STREAM_DURATION) /
                            1000000L;
        }


        // Google Cast SDK supports remote subtitle styling
        final SubtitlesStyle subtitlesStyle = intent.getParcelable(
                GoogleCastManager.INTENT_SUBTITLES_STYLE);
        // The font family is passed as null here, so only the colors, edge, scale and font style
        // from SubtitlesStyle reach the receiver.
        if (subtitlesStyle != null) {
            mediaInfoBuilder.setTextTrackStyle(getTextTrackStyle(subtitlesStyle, null));
        }

        MediaInfo mediaInfo =
                mediaInfoBuilder.setStreamType(streamType)
                                .setStreamDuration(streamDuration)
                                .setMetadata(metadata)
                                .setMediaTracks(remoteTracks)
                                .setCustomData(receiverConfig)
                                .build();

        CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession == null) {
            Log.e(TAG, "No ongoing cast session, cannot start casting.");
            return;
        }

        // Defaults to 0, so a Bundle without a position starts from the beginning. For example, a
        // stored 90000000 is passed to setPlayPosition as 90000.
        long playPosition = intent.getLong(
                "INTENT_POSITION_TO_PLAY", 0);

        // The MediaLoadOptions expects play position in milliseconds
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        remoteMediaClient.load(mediaInfo,
                new MediaLoadOptions.Builder()
                        .setAutoplay(startPlaying)
                        .setPlayPosition(playPosition / 1000L)
                        .build());
    }

    /**
     * Obtains the state of the remote media player
     */
    public static RemotePlayerState getCurrentPlayerState(final SessionManager sessionManager) {

        // Returns null when there is no session, so callers must handle a null state. A session
        // whose media has no tracks yields a state with an empty model.
        if (sessionManager.getCurrentCastSession() == null) {
            Log.e(TAG, "No ongoing cast session!");
            return null;
        }

        final RemoteMediaClient remoteMediaClient =
                sessionManager.getCurrentCastSession().getRemoteMediaClient();

        final MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        final PlayerModel playerModel = new PlayerModel();

        // The model is filled only when the receiver reports media tracks. Each remote numeric id
        // is stored as a string so it can be matched against the active ids below.
        if (mediaInfo != null && mediaInfo.getMediaTracks() != null) {

            int numRemoteTracks = mediaInfo.getMediaTracks().size();
            Log.d(TAG, "Number of remote tracks: " + numRemoteTracks);

            // All video qualities are gathered into this one track. It is added even if no video
            // media track parses, so video track 0 exists whenever tracks were reported.
            MutableVideoTrack videoTrack = new MutableVideoTrack();
            for (MediaTrack mediaTrack : mediaInfo.getMediaTracks()) {

                if (mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {

                    AudioTrack track = new AudioTrack(1);
                    track.setLanguage(mediaTrack.getLanguage());
                    track.setName(mediaTrack.getName());
                    track.setMimeType(mediaTrack.getContentType());
                    track.setId(Long.toString(mediaTrack.getId()));
                    playerModel.addAudioTrack(track);

                } else if (mediaTrack.getType() == MediaTrack.TYPE_TEXT) {

                    SubtitleTrack track = new SubtitleTrack();
                    track.setLanguage(mediaTrack.getLanguage());
                    track.setName(mediaTrack.getName());
                    track.setMimeType(mediaTrack.getContentType());
                    track.setId(Long.toString(mediaTrack.getId()));
                    playerModel.addSubtitleTrack(track);

                } else if (mediaTrack.getType() == MediaTrack.TYPE_VIDEO) {

                    JSONObject customData = mediaTrack.getCustomData();
                    Log.v(TAG, "Custom video track: " + customData);

                    /* Parse the custom video track data and put it into the player model */
                    try {
                        // Each remote video track must carry bandwidth, width and height in its
                        // custom data. A missing key or missing custom data throws; the error is
                        // logged and only that quality is skipped. The remote id is kept as the
                        // original track index for later matching and selection.
                        VideoTrackQuality trackQuality = new VideoTrackQuality(customData.getInt("bandwidth"));
                        trackQuality.setWidth(customData.getInt("width"));
                        trackQuality.setHeight(customData.getInt("height"));
                        trackQuality.setOriginalTrackIndex((int)mediaTrack.getId());
                        videoTrack.addQuality(trackQuality);

                    } catch (Exception exception) {
                        Log.e(TAG, "Error while reading custom video track: " +
                                exception.getMessage(), exception);
                    }

                }
            }

            playerModel.addVideoTrack(videoTrack);

        }

        final MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
        VideoTrack activeVideoTrack = null;
        AudioTrack activeAudioTrack = null;
        SubtitleTrack activeSubtitleTrack = null;

        if (mediaStatus != null) {

            long[] activeTracks = mediaStatus.getActiveTrackIds();
            if (activeTracks != null) {

                // The first video track is the default active one. The format is cleared here and
                // set again only when an active id matches a quality.
                activeVideoTrack = playerModel.getVideoTrack(VIDEO_TRACK_IDX);
                playerModel.setVideoFormat(null);
                // Every active id is compared against every track of each type. If several active
                // ids belong to the same type, the last match wins.
                for (long activeTrackId : activeTracks) {

                    String idToLookup = Long.toString(activeTrackId);

                    for (AudioTrack audioTrack : playerModel.getAudioTracks()) {
                        if (audioTrack.getId() != null
                                && audioTrack.getId().equals(idToLookup)) {
                            activeAudioTrack = audioTrack;
                        }
                    }

                    for (SubtitleTrack subtitleTrack : playerModel.getSubtitleTracks()) {
                        if (subtitleTrack.getId() != null
                                && subtitleTrack.getId().equals(idToLookup)) {
                            activeSubtitleTrack = subtitleTrack;
                        }
                    }

                    for (VideoTrack videoTrack : playerModel.getVideoTracks()) {
                        for (VideoTrackQuality quality : videoTrack.getQualities()) {
                            // Video qualities are matched on the numeric original track index, not
                            // on a string id.
                            if (quality.getOriginalTrackIndex() == activeTrackId) {
                                activeVideoTrack = videoTrack;
                                playerModel.setVideoFormat(quality.getFormat());
                            }
                        }
                    }

                }

            } // if (activeTracks != null)

        } // if (mediaStatus != null)

        // The video quality is read from the model after the format lookup above.
        return new RemotePlayerState(playerModel,
                activeAudioTrack,
                activeSubtitleTrack,
                activeVideoTrack,
                playerModel.getCurrentVideoQuality());
    }

    /**
     * Selects a new bitrate for the video tracks
     */
    public static void selectVideoQuality(
            final @NonNull SessionManager sessionManager,
            final @NonNull RemotePlayerState playerState,
            final @Nullable VideoTrackQuality videoTrackQuality) {

        // Starts from the current selection so the other two track types keep their active tracks.
        final long[] trackIdsToSet = currentIdsFromPlayerState(playerState);
        // A null quality stores -1, which setTracks drops, so no video id is sent.
        long newVideoId =
                videoTrackQuality != null ? videoTrackQuality.getOriginalTrackIndex() : -1;
        trackIdsToSet[VIDEO_TRACK_IDX] = newVideoId;
        setTracks(sessionManager, trackIdsToSet);
    }

    /**
     * Selects the audio track on the remote media player
     */
    public static void selectAudioTrack(
            final @NonNull SessionManager sessionManager,
            final @NonNull RemotePlayerState playerState,
            final @NonNull AudioTrack audioTrack) {

        final long[] trackIdsToSet = currentIdsFromPlayerState(playerState);
        // The id must be numeric, as produced by getCurrentPlayerState. A non-numeric id throws
        // NumberFormatException before anything is sent.
        long newAudioId = Long.parseLong(audioTrack.getId());
        trackIdsToSet[AUDIO_TRACK_IDX] = newAudioId;
        setTracks(sessionManager, trackIdsToSet);
    }

    /**
     * Selects the subtitle track on the remote media player
     */
    public static void selectSubtitleTrack(
            final @NonNull SessionManager sessionManager,
            final @NonNull RemotePlayerState playerState,
            final @Nullable SubtitleTrack subtitleTrack) {

        final long[] trackIdsToSet = currentIdsFromPlayerState(playerState);
        // Passing null turns subtitles off: -1 is dropped by setTracks, so only the video and
        // audio ids stay active.
        long newSubtitleId = subtitleTrack != null ? Long.parseLong(subtitleTrack.getId()) : -1;
        trackIdsToSet[SUBTITLE_TRACK_IDX] = newSubtitleId;
        setTracks(sessionManager, trackIdsToSet);
    }

    /**
     * Sets or updates a remote device based subtitle style.
     */
    public static void setSubtitleStyle(
            final @NonNull SessionManager sessionManager,
            @NonNull final SubtitlesStyle subtitlesStyle) {
        // Delegates with no font family, which leaves the TextTrackStyle font family unset.
        setSubtitleStyle(sessionManager, subtitlesStyle, null);
    }

    /**
     * Sets or updates a remote device based subtitle style.
     */
    public static void setSubtitleStyle(
            final @NonNull SessionManager sessionManager,
            @NonNull final SubtitlesStyle subtitlesStyle,
            @Nullable final String fontFamily) {
        // Without a session or media client, the call does nothing beyond the warning logged by
        // getRemoteMediaClient.
        final RemoteMediaClient rmc = getRemoteMediaClient(sessionManager);
        if (rmc == null) {
            return ;
        }
        TextTrackStyle tts = getTextTrackStyle(subtitlesStyle, fontFamily);
        rmc.setTextTrackStyle(tts);
    }


    /**
     * Gets the remote device based subtitle style.
     */
    public static @Nullable SubtitlesStyle getSubtitleStyle(final @NonNull SessionManager sessionManager) {
        final RemoteMediaClient rmc = getRemoteMediaClient(sessionManager);
        if (rmc == null) {
            return null;
        }
        // The style is read from the MediaInfo reported by the client. Null is returned when there
        // is no media or no style.
        final MediaInfo mediaInfo = rmc.getMediaInfo();
        if (mediaInfo == null) {
            Log.w(TAG, "No MediaInfo on RemoteMediaClient");
            return null;
        }
        final TextTrackStyle tts = mediaInfo.getTextTrackStyle();
        if (tts == null) {
            Log.w(TAG, "TextTrackStyle is null.");
            return null;
        }

        // Converts the remote style back field by field, rebuilding the typeface from the remote
        // font family and font style.
        return SubtitlesStyle.Builder.create(null, false)
            .backgroundColor(tts.getBackgroundColor(), false)
            .edgeColor(tts.getEdgeColor(), false)
            .edgeType(tts.getEdgeType(), false)
            .fontScale(tts.getFontScale())
            .typeface(Typeface.create(tts.getFontFamily(), tts.getFontStyle()))
            .foregroundColor(tts.getForegroundColor(), false)
            .windowColor(tts.getWindowColor(), false)
            .get();
    }

    private static @Nullable RemoteMediaClient getRemoteMediaClient(
            final @NonNull SessionManager sessionManager) {
        // Used by the style getter, the style setter and setTracks. It logs a warning and returns
        // null instead of throwing when there is no session or client.
        CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession == null) {
            Log.w(TAG, "No current cast session.");
            return null;
        }
        RemoteMediaClient rmc = castSession.getRemoteMediaClient();
        if (rmc == null) {
            Log.w(TAG, "RemoteMediaClient is null.");
            return null;
        }
        return rmc;
    }


    private static @NonNull TextTrackStyle getTextTrackStyle(
            final @NonNull SubtitlesStyle subtitlesStyle,
            final @Nullable String fontFamily) {
        // Builds a fresh TextTrackStyle. Only the style bits (bold, italic) come from the
        // typeface, and the family is set only from a non-empty fontFamily argument.
        TextTrackStyle tts = new TextTrackStyle();
        tts.setBackgroundColor(subtitlesStyle.backgroundColor);
        tts.setEdgeColor(subtitlesStyle.edgeColor);
        tts.setEdgeType(subtitlesStyle.edgeType);
        tts.setFontScale(subtitlesStyle.fontScale);
        tts.setFontStyle(subtitlesStyle.typeface.getStyle());
        tts.setForegroundColor(subtitlesStyle.foregroundColor);
        tts.setWindowColor(subtitlesStyle.windowColor);
        if (fontFamily != null && fontFamily.length() > 0) {
            tts.setFontFamily(fontFamily);
        }
        return tts;
    }

    /**
     * Returns an array containing IDs of currently selected tracks for video, audio and subtitles
     */
    private static long[] currentIdsFromPlayerState(@NonNull final RemotePlayerState playerState) {

        AudioTrack audioTrack = playerState.getAudioTrack();
        // A missing track becomes -1 so that setTracks leaves that type out.
        long audio = audioTrack != null ? Integer.parseInt(audioTrack.getId()) : -1;

        VideoTrackQuality videoTrackQuality = playerState.getVideoQuality();
        long video = videoTrackQuality != null ? videoTrackQuality.getOriginalTrackIndex() : -1;

        SubtitleTrack subtitleTrack = playerState.getSubtitleTrack();
        long subtitle = subtitleTrack != null ? Integer.parseInt(subtitleTrack.getId()) : -1;

        // The order must match VIDEO_TRACK_IDX, AUDIO_TRACK_IDX and SUBTITLE_TRACK_IDX.
        return new long[]{ video, audio, subtitle };
    }

    /**
     * Calls setActiveMediaTracks on the remote media player instance
     */
    private static void setTracks(@NonNull final SessionManager sessionManager,
                                  final long[] trackIdsToSet) {

        RemoteMediaClient mediaClient = getRemoteMediaClient(sessionManager);

        if (mediaClient != null) {
            List<Long> tracksToSet = new ArrayList<>();
            // Negative ids mean no track and are dropped. For example, {5, 1, -1} is sent as [5,
            // 1], which leaves no subtitle track active.
            for (long trackId : trackIdsToSet) {
                if (trackId >= 0) {
                    tracksToSet.add(trackId);
                }
            }
            long[] actualSet = new long[tracksToSet.size()];
            for (int i = 0; i < tracksToSet.size(); i++) {
                actualSet[i] = tracksToSet.get(i);
            }
            mediaClient.setActiveMediaTracks(actualSet);

        } else {
            Log.e(TAG, "Cannot set tracks, RemoteMediaClient is null");
        }
    }


    /**
     * Small fluent wrapper over JSONObject for building the nested receiver config. Children
     * created with add are linked into their parent object as soon as they are created.
     */
    private static class JSonObjectBuilder {

        JSONObject root = null;
        private final JSonObjectBuilder parent;

        public JSonObjectBuilder() {
            root = new JSONObject();
            this.parent = null;
        }


        public JSonObjectBuilder(JSonObjectBuilder parent) {
            root = new JSONObject();
            this.parent = parent;
        }

        /**
         * Null keys and null values are skipped, so optional strings never appear as JSON null. A
         * JSONException, such as one for a non-finite number, is only logged.
         */
        JSonObjectBuilder put(String key, Object value) {
            if (key != null && value != null) {
                try {
                    root.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add json value " + key + ": " + value);
                }
            }
            return this;
        }

        /**
         * Unlike the other overloads, this one lets a JSONException reach the caller.
         */
        JSonObjectBuilder put(String key, long value) throws JSONException {
            if (key != null) {
                root.put(key, value);
            }
            return this;
        }

        JSonObjectBuilder put(String key, boolean value) {
            if (key != null) {
                try {
                    root.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add json value " + key + ": " + value);
                }
            }
            return this;
        }

        /**
         * The new array is returned even when the key is null; it is then not attached to this
         * object.
         */
        JSONArray addArray(final String key) {
            JSONArray array = new JSONArray();

            if (key != null) {
                try {
                    root.put(key, array);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add JSONArray " + key);
                }
            }
            return array;
        }

        /**
         * The child's empty JSONObject is stored first and filled later through the returned
         * builder; this works because the parent holds the same instance.
         */
        JSonObjectBuilder add(final String key) {
            // Create an element and put it to the JSonObjectBuilder
            JSonObjectBuilder nextElement = new JSonObjectBuilder(this);

            try {
                root.put(key, nextElement.build());
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add JSON child " + key);
            }
            return nextElement;
        }

        /**
         * Returns the builder that created this one, or null for a top-level builder.
         */
        JSonObjectBuilder get() {
            return parent;
        }


        /**
         * Returns the live object, not a copy, so later puts on this builder still change it.
         */
        JSONObject build() {
            return root;
        }

    }

    /**
     * Callback, registered through setCastInfoProvider, that receives the source Bundle and the
     * receiver config for each load request.
     */
    public interface CastInfoProvider {

        /**
         * Called every time cast request is sent to receiver. It can be used for inspection of the
         * JSON passed to receiver.
         */
        void onSendCastRequest(@NonNull final Bundle intent,
                               @NonNull final JSONObject receiverConfig);
    }
}
