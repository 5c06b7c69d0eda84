package com.brabevel.core.util.extensions

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.text.HtmlCompat
import com.brabevel.core.util.ColorVariant

/**
 * Text before startIndex gets color1, and text from startIndex to endIndex gets color2. The rest
 * keeps its default color. setSpan throws unless 0 <= startIndex <= endIndex <= length.
 */
fun String.formatWithDifferentColors(color1: Int, color2: Int, startIndex: Int, endIndex: Int): Spannable {
    val spannableString = SpannableString(this)

    spannableString.setSpan(ForegroundColorSpan(color1), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableString.setSpan(ForegroundColorSpan(color2), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    return spannableString
}

fun String.toColorInt(defaultColorString: String): Int {
    // A leading "#" is added when missing, so "FF0000" and "#FF0000" parse alike.
    val formattedColor = if (!this.startsWith("#")) "#${this.trim()}" else this.trim()

    // Falls back to defaultColorString and then to black, so this call never throws.
    return try {
        Color.parseColor(formattedColor)
    } catch (e: Exception) {
        try {
            Color.parseColor(defaultColorString)
        } catch (e: Exception) {
            Color.BLACK
        }
    }
}

fun String.toHtmlSpanned(): Spanned {
    // Legacy mode separates block elements such as paragraphs with blank lines.
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Generates a ColorVariant for surfaces based on the given string representation of a color.
 * @param this The string representation of the base color.
 * @param defaultColorString The default color string to be used if the given color string is invalid.
 * @return The ColorVariant object representing the generated surface color variations.
 */
fun String.toSurfaceColorVariants(defaultColorString: String): ColorVariant {
    return ColorVariant(this.toColorInt(defaultColorString).toSurfaceColorVariations())
}


/**
 * Generates a ColorVariant for theme colors based on the given string representation of a color.
 * @param defaultColorString The default color string to be used if the given color string is invalid.
 * @return The ColorVariant object representing the generated theme color variations.
 */
fun String.toThemeColorVariants(defaultColorString: String): ColorVariant {
    return ColorVariant(this.toColorInt(defaultColorString).toThemeColorVariations())
}
