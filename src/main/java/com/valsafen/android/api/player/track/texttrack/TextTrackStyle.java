/*
 * Holds the look that the player gives rendered text tracks, as readable and writable settings:
 * colors, edge type, font, font size and the four margins. The nested enums name the edge types,
 * font families and font styles that the setters accept. Color, size and margin values pass as
 * plain ints.
 */
package com.valsafen.android.api.player.track.texttrack;

import android.graphics.Typeface;

/**
 * The style in which the player renders text tracks: colors, edge, font, size and margins.
 */
public interface TextTrackStyle {
    int getBackgroundColor();

    int getEdgeColor();

    EdgeType getEdgeType();

    Typeface getFont();

    int getFontColor();

    FontFamily getFontFamily();

    String getFontFile();

    int getFontSize();

    FontStyle getFontStyle();

    int getMarginBottom();

    int getMarginLeft();

    int getMarginRight();

    int getMarginTop();

    int getWindowColor();

    void reset();

    void setBackgroundColor(int backgroundColor);

    void setEdgeColor(int edgeColor);

    void setEdgeType(EdgeType type);

    void setFont(Typeface typeface);

    /**
     * The font can be picked in three ways: as an Android Typeface, as a built-in family plus a
     * style, or, in the next overload, as a font file path plus a style.
     */
    void setFont(FontFamily family, FontStyle fontStyle);

    void setFont(String fontFile, FontStyle fontStyle);

    void setFontColor(int fontColor);

    void setFontSize(int fontSize);

    void setMarginBottom(int marginBottom);

    void setMarginLeft(int marginLeft);

    void setMarginRight(int marginRight);

    void setMarginTop(int marginTop);

    void setWindowColor(int windowColor);

    enum EdgeType {
        EDGE_TYPE_NONE,
        EDGE_TYPE_OUTLINE,
        EDGE_TYPE_DROP_SHADOW,
        EDGE_TYPE_RAISED,
        EDGE_TYPE_DEPRESSED
    }

    enum FontFamily {
        DEFAULT,
        DEFAULT_BOLD,
        SERIF,
        MONOSPACE,
        SANS_SERIF
    }

    enum FontStyle {
        NORMAL,
        BOLD,
        ITALIC,
        BOLD_ITALIC
    }
}
