/*
 * Tests casting from an intent bundle. Each test fills a bundle with SDK keys, calls
 * GoogleCastManager.startCasting against a receiver with no tracks, and checks the MediaInfo and
 * load options the receiver got. The receiver configuration is the MediaInfo's custom data. DRM,
 * adverts, languages and plugin output are spread over its top level and its playerConfiguration
 * object. Plugins and the cast info provider are process-wide, so tearDown resets both after every
 * test.
 */
package com.branovex.sdk.googlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmConfiguration.DrmType;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastFromBundleTest {

    /**
     * A fresh receiver for each test, since JUnit creates a new instance of the class for every
     * test method.
     */
    private final StandInReceiver receiver =
            new StandInReceiver(RuntimeEnvironment.getApplication(), new ArrayList<>());

    @After
    public void tearDown() {
        // The plugin list is static; without clearing it, a plugin added by one test would also
        // run in later ones.
        PlayerSDK.getPlugins().clear();
        GoogleCastManager.setCastInfoProvider(null);
    }

    /**
     * Sets only the URL, the one key every load here needs; optionalKeys shows that a bundle
     * without it loads nothing.
     */
    private static Bundle bundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", url);
        return bundle;
    }

    /**
     * The MediaInfo is null when nothing was loaded.
     */
    private MediaInfo cast(Bundle bundle) {
        GoogleCastManager.startCasting(bundle, receiver, null);
        return receiver.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
    }

    /**
     * Always uses a DASH URL, so only the DRM differs between cases, and returns the receiver
     * configuration.
     */
    private JSONObject castDrm(DrmConfiguration drm) {
        Bundle bundle = bundle("https://example.com/a.mpd");
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", drm);
        return cast(bundle).getCustomData();
    }

    @Test
    public void buildsTheReceiverConfigFromABundle() throws Exception {
        DrmTodayConfiguration drm = new DrmTodayConfiguration(DrmType.Widevine,
                "https://lic.drmtoday.com", "user", "session", "merchant");
        drm.assetId = "asset";
        Bundle ads = new Bundle();
        ads.putString("TAG_URL_KEY", "https://ads.example.com/tag");
        Bundle bundle = bundle("https://example.com/a.mpd");
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", drm);
        bundle.putString("INTENT_USER_ID", "viewer");
        bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", "de");
        bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", "fr");
        bundle.putParcelable("INTENT_ADVERTS_DATA", new AdRequest(ads));
        bundle.putParcelable("INTENT_ANALYTICS_DATA", new AnalyticsMetaData("movie"));
        // The live flag and the duration use the manager's public key constants; the other keys
        // are written as literal strings.
        bundle.putBoolean(GoogleCastManager.INTENT_STREAM_LIVE, true);
        bundle.putLong(GoogleCastManager.INTENT_STREAM_DURATION, 90_500_000L);
        bundle.putLong("INTENT_POSITION_TO_PLAY", 12_345_678L);

        MediaInfo info = cast(bundle);

        JSONObject config = info.getCustomData();
        JSONObject player = config.getJSONObject("playerConfiguration");
        JSONObject drmToday = config.getJSONObject("drmtoday");
        JSONObject customData = player.getJSONObject("drm").getJSONObject("customData");
        // The DRMtoday ids must match in both places the receiver configuration carries them.
        for (String key : new String[]{"userId", "sessionId", "merchant", "assetId"}) {
            assertEquals(drmToday.getString(key), customData.getString(key));
        }
        assertEquals("asset", customData.getString("assetId"));
        // The production licence host maps to PRODUCTION; drmTodayEnvironmentFollowsTheLicenceUrl
        // covers the other hosts.
        assertEquals("PRODUCTION", drmToday.getString("environment"));
        assertTrue(config.getBoolean("drmProtected"));
        JSONObject source = player.getJSONArray("source").getJSONObject(0);
        assertEquals("https://example.com/a.mpd", source.getString("url"));
        assertTrue(source.getBoolean("isLive"));
        assertEquals("movie", source.getString("name"));
        assertEquals("viewer", player.getString("viewerId"));
        // The audio language sits at the top level, while the text language sits under
        // playerConfiguration.
        assertEquals("de", config.getString("preferredAudioLanguage"));
        assertEquals("fr", player.getString("preferredTextLanguage"));
        // The single ad tag URL is expected in two places: under chromecast.clpp_ima and under the
        // player's ima object.
        assertEquals("https://ads.example.com/tag",
                config.getJSONObject("chromecast").getJSONObject("clpp_ima").getString("adTagUrl"));
        assertEquals("https://ads.example.com/tag",
                player.getJSONObject("ima").getString("adTagUrl"));
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.getStreamType());
        // 90_500_000 becomes 90 and the 12_345_678 start position becomes 12_345, so both are
        // divided down with the remainder dropped.
        assertEquals(90, info.getStreamDuration());
        assertEquals(12_345, receiver.getLoadOptions().getPlayPosition());
        assertTrue(receiver.getLoadOptions().getAutoplay());
    }

    @Test
    public void drmTodayEnvironmentFollowsTheLicenceUrl() throws Exception {
        // Each row is a licence URL, the expected drmtoday environment and the expected player env
        // value.
        String[][] cases = {
                {"https://lic.drmtoday.com", "PRODUCTION", "DRMtoday"},
                {"https://lic.staging.drmtoday.com", "STAGING", "DRMtoday_STAGING"},
                {"https://lic.test.drmtoday.com", "STAGING", "DRMtoday_TEST"},
                {"https://lic.drmtoday.com/", "STAGING", "DRMtoday"}};
        for (String[] c : cases) {
            DrmTodayConfiguration drm =
                    new DrmTodayConfiguration(DrmType.Widevine, c[0], "user", "session", "m");
            // An empty assetId must be left out of the configuration, just as an unset variantId
            // is.
            drm.assetId = "";
            JSONObject config = castDrm(drm);

            JSONObject drmToday = config.getJSONObject("drmtoday");
            JSONObject playerDrm = config.getJSONObject("playerConfiguration").getJSONObject("drm");
            assertEquals(c[1], drmToday.getString("environment"));
            assertEquals(c[2], playerDrm.getString("env"));
            assertFalse(drmToday.has("assetId"));
            assertFalse(playerDrm.getJSONObject("customData").has("variantId"));
        }
    }

    @Test
    public void headerDrmsSendTheirLicenceUrlAndStringHeaders() throws Exception {
        // Each row is a DRM type, its key system name under the top-level drm object and its
        // licence URL key in the player's customData.
        String[][] cases = {
                {"Widevine", "com.widevine.alpha", "widevineLicenseUrl"},
                {"Playready", "com.microsoft.playready", "playReadyLicenseUrl"}};
        for (String[] c : cases) {
            DrmConfiguration drm = new DrmConfiguration(DrmType.valueOf(c[0]), "https://lic/");
            drm.requestParameters.putString("X-Token", "secret");
            // Only string parameters become headers, so this int is expected to be dropped,
            // leaving one header.
            drm.requestParameters.putInt("X-Count", 3);
            JSONObject config = castDrm(drm);

            assertEquals("https://lic/", config.getJSONObject("drm").getString(c[1]));
            JSONObject playerDrm = config.getJSONObject("playerConfiguration").getJSONObject("drm");
            assertEquals("HeaderDrm", playerDrm.getString("env"));
            JSONObject customData = playerDrm.getJSONObject("customData");
            assertEquals("https://lic/", customData.getString(c[2]));
            JSONObject headers = customData.getJSONObject("headers");
            assertEquals("secret", headers.getString("X-Token"));
            assertEquals(1, headers.length());
            assertTrue(config.getBoolean("drmProtected"));
        }
    }

    @Test
    public void aDrmCastCannotCarryIsLeftOutButTheLoadIsSent() throws Exception {
        // ClearKey is the type this cast path does not carry. The test expects no drm objects and
        // drmProtected false, while the load itself still goes out.
        JSONObject config = castDrm(new DrmConfiguration(DrmType.ClearKey, "https://lic/"));

        assertFalse(config.has("drm"));
        assertFalse(config.getJSONObject("playerConfiguration").has("drm"));
        assertFalse(config.getBoolean("drmProtected"));
    }

    @Test
    public void contentTypeIsGivenOrGuessedFromTheUrl() {
        Bundle given = bundle("https://example.com/a.mpd");
        // An explicit content type wins over the URL's .mpd extension.
        given.putInt("INTENT_CONTENT_TYPE", SdkConsts.CONTENT_TYPE_MP4);
        assertEquals("video/mp4", cast(given).getContentType());
        // The query is ignored when guessing, so a.mpd?x=1 still counts as DASH.
        assertEquals("application/dash+xml", cast(bundle("https://example.com/a.mpd?x=1"))
                .getContentType());
        assertEquals("application/x-mpegurl", cast(bundle("https://example.com/a.m3u8"))
                .getContentType());
        // A .webm path guesses UNKNOWN, and the test expects the load to fall back to video/mp4.
        assertEquals("video/mp4", cast(bundle("https://example.com/a.webm")).getContentType());
    }

    @Test
    public void optionalKeys() throws Exception {
        // With no INTENT_URL nothing is loaded, so the remote client has no MediaInfo.
        GoogleCastManager.startCasting(new Bundle(), receiver, null);
        assertNull(receiver.getCurrentCastSession().getRemoteMediaClient().getMediaInfo());

        MediaInfo info = cast(bundle("https://example.com/a.mpd"));
        JSONObject source = info.getCustomData().getJSONObject("playerConfiguration")
                .getJSONArray("source").getJSONObject(0);
        // Without INTENT_STREAM_LIVE, no isLive key is written and the stream type stays -1.
        assertFalse(source.has("isLive"));
        assertEquals(-1, info.getStreamType());
    }

    @Test
    public void withoutASessionNothingIsSent() {
        // Leaves the receiver with no current session; startCasting must then return without
        // throwing and send nothing.
        receiver.disconnect();

        GoogleCastManager.startCasting(bundle("https://example.com/a.mpd"), receiver, null);

        assertNull(receiver.getCurrentCastSession());
    }

    @Test
    public void pluginsAndTheProviderSeeTheReceiverConfig() throws Exception {
        // JSONObject.put throws the checked JSONException, which a Plugin lambda cannot declare,
        // so it is rethrown as an AssertionError to fail the test.
        Plugin plugin = (intent, playerConfiguration) -> {
            try {
                playerConfiguration.put("plugin", true);
                playerConfiguration.put("viewerId", "plugin");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        PlayerSDK.getPlugins().add(plugin);
        List<JSONObject> seen = new ArrayList<>();
        GoogleCastManager.setCastInfoProvider((intent, receiverConfig) -> seen.add(receiverConfig));
        Bundle bundle = bundle("https://example.com/a.mpd");
        bundle.putString("INTENT_USER_ID", "viewer");

        JSONObject config = cast(bundle).getCustomData();

        JSONObject player = config.getJSONObject("playerConfiguration");
        // The plugin's new key survives, but its viewerId is expected to lose to the bundle's user
        // id.
        assertTrue(player.getBoolean("plugin"));
        assertEquals("viewer", player.getString("viewerId"));
        // The provider is called once per cast and sees the same configuration that is loaded,
        // compared by its JSON text.
        assertEquals(1, seen.size());
        assertEquals(config.toString(), seen.get(0).toString());

        // Once the provider is cleared, casting again must not reach the old one, so the count
        // stays at 1.
        GoogleCastManager.setCastInfoProvider(null);
        cast(bundle);
        assertEquals(1, seen.size());
    }
}
