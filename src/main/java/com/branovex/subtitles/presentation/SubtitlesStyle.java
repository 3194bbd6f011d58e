/*
 * Holds subtitle drawing settings as public fields with fixed defaults and parcels them for
 * passing between components. A Builder fills a fresh style. Instances come only from the Builder
 * or CREATOR, because the constructor is private. writeToParcel and createFromParcel must keep the
 * same field order, since the values are read back by position.
 */
package com.branovex.subtitles.presentation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * How subtitles are drawn. Colours are ARGB; the edge type takes the values of
 * TextTrackStyle's EDGE_TYPE constants.
 */
public class SubtitlesStyle implements Parcelable {

    public int foregroundColor = Color.WHITE;
    public int backgroundColor = Color.BLACK;
    public int windowColor = Color.TRANSPARENT;
    public int edgeColor = Color.BLACK;
    /**
     * 0 is the no-edge value, matching the Builder's stated default.
     */
    public int edgeType = 0;
    public float fontScale = 1f;
    @NonNull
    public Typeface typeface = Typeface.DEFAULT;

    private SubtitlesStyle() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(foregroundColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(windowColor);
        dest.writeInt(edgeColor);
        dest.writeInt(edgeType);
        dest.writeFloat(fontScale);
        // Only the typeface's style (bold, italic) is written, not the font itself, so a custom
        // typeface comes back as the default family with the same style.
        dest.writeInt(typeface.getStyle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubtitlesStyle> CREATOR = new Creator<SubtitlesStyle>() {
        @Override
        public SubtitlesStyle createFromParcel(Parcel in) {
            SubtitlesStyle style = new SubtitlesStyle();
            style.foregroundColor = in.readInt();
            style.backgroundColor = in.readInt();
            style.windowColor = in.readInt();
            style.edgeColor = in.readInt();
            style.edgeType = in.readInt();
            style.fontScale = in.readFloat();
            // Rebuilds the typeface from that style int; for example Typeface.BOLD yields the
            // default bold typeface.
            style.typeface = Typeface.defaultFromStyle(in.readInt());
            return style;
        }

        @Override
        public SubtitlesStyle[] newArray(int size) {
            return new SubtitlesStyle[size];
        }
    };

    /**
     * Builds a style from fixed defaults: white text on black, no window, no edge, scale 1 and
     * the default typeface. Each value is taken as given.
     */
    public static class Builder {

        /**
         * Each builder has its own style, and get returns this same instance, so a setter called
         * after get still changes the style already returned.
         */
        private final SubtitlesStyle style = new SubtitlesStyle();

        private Builder() {
        }

        public static Builder create(@Nullable Context context, boolean fromSystem) {
            return new Builder();
        }

        public Builder foregroundColor(int color, boolean fromSystem) {
            style.foregroundColor = color;
            return this;
        }

        public Builder backgroundColor(int color, boolean fromSystem) {
            style.backgroundColor = color;
            return this;
        }

        public Builder windowColor(int color, boolean fromSystem) {
            style.windowColor = color;
            return this;
        }

        public Builder edgeColor(int color, boolean fromSystem) {
            style.edgeColor = color;
            return this;
        }

        public Builder edgeType(int edgeType, boolean fromSystem) {
            style.edgeType = edgeType;
            return this;
        }

        public Builder fontScale(float fontScale) {
            style.fontScale = fontScale;
            return this;
        }

        public Builder typeface(@NonNull Typeface typeface) {
            style.typeface = typeface;
            return this;
        }

        public SubtitlesStyle get() {
            return style;
        }
    }
}
