/*
 * Converts between the TextTrackStyle enums and the Android Typeface and media3 CaptionStyleCompat
 * values that SubtitleStyle keeps in the view's caption style. Each mapping falls back to a
 * default for null or unmatched input: NONE edge, DEFAULT typeface, NORMAL style or a null family.
 * Edge types round-trip, so mapping a non-null enum value out with fromEdgeType and back with
 * toEdgeType returns it.
 */
package com.valsafen.android.internal.subtitle2

import android.graphics.Typeface
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle

/**
 * Any int outside the five listed constants is reported as EDGE_TYPE_NONE.
 */
fun toEdgeType(edgeType: Int): TextTrackStyle.EdgeType = when(edgeType) {
    androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_NONE -> TextTrackStyle.EdgeType.EDGE_TYPE_NONE
    androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_OUTLINE -> TextTrackStyle.EdgeType.EDGE_TYPE_OUTLINE
    androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW -> TextTrackStyle.EdgeType.EDGE_TYPE_DROP_SHADOW
    androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_RAISED -> TextTrackStyle.EdgeType.EDGE_TYPE_RAISED
    androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_DEPRESSED -> TextTrackStyle.EdgeType.EDGE_TYPE_DEPRESSED
    else -> TextTrackStyle.EdgeType.EDGE_TYPE_NONE
}

/**
 * A null family gives Typeface.DEFAULT, which setFont then combines with the requested style.
 */
fun toTypeface(fontFamily: TextTrackStyle.FontFamily?): Typeface = when (fontFamily) {
    TextTrackStyle.FontFamily.DEFAULT -> Typeface.DEFAULT
    TextTrackStyle.FontFamily.DEFAULT_BOLD -> Typeface.DEFAULT_BOLD
    TextTrackStyle.FontFamily.SERIF -> Typeface.SERIF
    TextTrackStyle.FontFamily.MONOSPACE -> Typeface.MONOSPACE
    TextTrackStyle.FontFamily.SANS_SERIF -> Typeface.SANS_SERIF
    else -> Typeface.DEFAULT
}

/**
 * Matches by equality against five constants; any other typeface, including null, yields null.
 */
fun toFontFamily(typeface: Typeface?): TextTrackStyle.FontFamily? = when (typeface) {
    Typeface.DEFAULT -> TextTrackStyle.FontFamily.DEFAULT
    Typeface.DEFAULT_BOLD -> TextTrackStyle.FontFamily.DEFAULT_BOLD
    Typeface.SERIF -> TextTrackStyle.FontFamily.SERIF
    Typeface.MONOSPACE -> TextTrackStyle.FontFamily.MONOSPACE
    Typeface.SANS_SERIF -> TextTrackStyle.FontFamily.SANS_SERIF
    else -> null // Not one of the used Typeface constants
}

fun fromEdgeType(edgeType: TextTrackStyle.EdgeType?): Int = when(edgeType) {
    TextTrackStyle.EdgeType.EDGE_TYPE_OUTLINE -> androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_OUTLINE
    TextTrackStyle.EdgeType.EDGE_TYPE_DROP_SHADOW -> androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
    TextTrackStyle.EdgeType.EDGE_TYPE_RAISED -> androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_RAISED
    TextTrackStyle.EdgeType.EDGE_TYPE_DEPRESSED -> androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_DEPRESSED
    else -> androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_NONE
}

/**
 * A null or NORMAL style gives Typeface.NORMAL.
 */
fun fromFontStyle(fontStyle: TextTrackStyle.FontStyle?): Int = when(fontStyle) {
    TextTrackStyle.FontStyle.BOLD -> Typeface.BOLD
    TextTrackStyle.FontStyle.ITALIC -> Typeface.ITALIC
    TextTrackStyle.FontStyle.BOLD_ITALIC -> Typeface.BOLD_ITALIC
    else -> Typeface.NORMAL
}

/**
 * Reads the typeface's bold and italic flags, so a null typeface counts as NORMAL and, e.g., a
 * bold italic one gives BOLD_ITALIC.
 */
fun toFontStyle(typeface: Typeface?): TextTrackStyle.FontStyle = when(typeface) {
    null -> TextTrackStyle.FontStyle.NORMAL
    else -> if (typeface.isBold) {
        if (typeface.isItalic) {
            TextTrackStyle.FontStyle.BOLD_ITALIC
        } else {
            TextTrackStyle.FontStyle.BOLD
        }
    } else if (typeface.isItalic) {
        TextTrackStyle.FontStyle.ITALIC
    } else {
        TextTrackStyle.FontStyle.NORMAL
    }
}

private const val MINIMAL_SIZE_FRACTION_OF_HEIGHT: Int = 50
private const val MAXIMAL_SIZE_FRACTION_OF_HEIGHT: Int = 300
