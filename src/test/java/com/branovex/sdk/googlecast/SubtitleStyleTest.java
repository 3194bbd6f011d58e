/*
 * Checks subtitle styling across the cast. GoogleCastManager.setSubtitleStyle turns a
 * SubtitlesStyle into the TextTrackStyle sent over the current session. getSubtitleStyle turns the
 * style back into a SubtitlesStyle after a cast that carried it in its Bundle. Colours, edge type
 * and font scale come back unchanged, and the bold Typeface maps to FONT_STYLE_BOLD.
 */
package com.branovex.sdk.googlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Typeface;
import android.os.Bundle;

import com.branovex.subtitles.presentation.SubtitlesStyle;
import com.google.android.gms.cast.TextTrackStyle;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubtitleStyleTest {

    private final StandInReceiver receiver =
            new StandInReceiver(RuntimeEnvironment.getApplication(), new ArrayList<>());

    /**
     * Colours are ARGB ints and are passed on to TextTrackStyle as they are.
     */
    private static final SubtitlesStyle STYLE = SubtitlesStyle.Builder.create(null, false)
            .foregroundColor(0xFFFFFF00, false)
            .backgroundColor(0x80000000, false)
            .windowColor(0xFF0000FF, false)
            .edgeColor(0xFFFF0000, false)
            .edgeType(TextTrackStyle.EDGE_TYPE_OUTLINE, false)
            .fontScale(1.5f)
            .typeface(Typeface.defaultFromStyle(Typeface.BOLD))
            .get();

    private void cast(SubtitlesStyle style) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", "https://example.com/a.mpd");
        bundle.putParcelable(GoogleCastManager.INTENT_SUBTITLES_STYLE, style);
        GoogleCastManager.startCasting(bundle, receiver, null);
    }

    @Test
    public void setsAndReadsTheRemoteStyle() {
        GoogleCastManager.setSubtitleStyle(receiver, STYLE, "serif");
        TextTrackStyle sent = receiver.getTextTrackStyle();
        assertEquals(0xFFFFFF00, sent.getForegroundColor());
        assertEquals(0x80000000, sent.getBackgroundColor());
        assertEquals(0xFF0000FF, sent.getWindowColor());
        assertEquals(0xFFFF0000, sent.getEdgeColor());
        assertEquals(TextTrackStyle.EDGE_TYPE_OUTLINE, sent.getEdgeType());
        assertEquals(1.5f, sent.getFontScale(), 0f);
        assertEquals(TextTrackStyle.FONT_STYLE_BOLD, sent.getFontStyle());
        assertEquals("serif", sent.getFontFamily());
        // An empty font family sends no family at all.
        GoogleCastManager.setSubtitleStyle(receiver, STYLE, "");
        assertNull(receiver.getTextTrackStyle().getFontFamily());

        cast(STYLE);
        SubtitlesStyle read = GoogleCastManager.getSubtitleStyle(receiver);

        // Only the colours, edge, scale and the typeface's bold style are compared; no font family
        // is read back.
        assertEquals(STYLE.foregroundColor, read.foregroundColor);
        assertEquals(STYLE.backgroundColor, read.backgroundColor);
        assertEquals(STYLE.windowColor, read.windowColor);
        assertEquals(STYLE.edgeColor, read.edgeColor);
        assertEquals(STYLE.edgeType, read.edgeType);
        assertEquals(STYLE.fontScale, read.fontScale, 0f);
        assertEquals(Typeface.BOLD, read.typeface.getStyle());
    }

    @Test
    public void withoutSessionOrStyleThereIsNone() {
        // A cast with no style in the Bundle leaves nothing to read, so getSubtitleStyle gives
        // null.
        cast(null);
        assertNull(GoogleCastManager.getSubtitleStyle(receiver));

        receiver.disconnect();
        // With no session, the two-argument overload sends nothing and the read gives null.
        GoogleCastManager.setSubtitleStyle(receiver, STYLE);
        assertNull(receiver.getTextTrackStyle());
        assertNull(GoogleCastManager.getSubtitleStyle(receiver));
    }
}
