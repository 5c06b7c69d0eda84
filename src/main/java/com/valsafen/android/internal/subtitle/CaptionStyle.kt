package com.valsafen.android.internal.subtitle

import android.graphics.Color
import android.graphics.Typeface
import androidx.media3.ui.CaptionStyleCompat

/**
 * How the subtitle view draws cues: colors, edge and typeface. The *Set flags tell whether a color
 * was chosen by the app rather than taken from the cue.
 */
class CaptionStyle(
    var foregroundColor: Int,
    var backgroundColor: Int,
    var windowColor: Int,
    var edgeType: Int,
    var edgeColor: Int,
    var typeface: Typeface?
) {
    var foregroundColorSet: Boolean = false
    var backgroundColorSet: Boolean = false

    companion object {
        @JvmStatic
        fun createDefault(): CaptionStyle = CaptionStyle(
            Color.WHITE, Color.BLACK, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null
        )
    }
}
