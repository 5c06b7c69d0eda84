/*
 * Adapts the TextTrackStyle interface onto a SubtitleView. Colors, edge and typeface live in the
 * view's caption style, while the font file, size percentage and margins are kept in fields here
 * and pushed to the view. The color, edge and font setters read the caption style, change one
 * value and assign it back to the view. The getters map those values back through the
 * TextStyleMapper helpers.
 */
package com.valsafen.android.internal.subtitle2

import android.graphics.Typeface
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle
import com.valsafen.android.internal.subtitle.CaptionStyle
import com.valsafen.android.internal.subtitleview.SubtitleView

internal class SubtitleStyle(
    private val subtitleView: SubtitleView
) : TextTrackStyle {

    /**
     * Path given to the file-based setFont; the other font setters and reset clear it, so it names
     * a file only until another font is chosen.
     */
    private var fontFile: String? = null

    private var fontSizeFraction: Int = 100 // percentage of the default text size

    /**
     * Percentages clamped to 0..100, sent to the view all four at once by updateMargins.
     */
    private var marginLeft: Int = 0
    private var marginRight: Int = 0
    private var marginTop: Int = 0
    private var marginBottom: Int = 0

    override fun getBackgroundColor(): Int = subtitleView.captionStyle.backgroundColor
    override fun getEdgeColor(): Int = subtitleView.captionStyle.edgeColor
    override fun getEdgeType(): TextTrackStyle.EdgeType = toEdgeType(subtitleView.captionStyle.edgeType)
    override fun getFont(): Typeface? = subtitleView.captionStyle.typeface
    override fun getFontColor(): Int = subtitleView.captionStyle.foregroundColor
    /**
     * Returns a family only when the typeface equals one of the five Typeface constants; the null
     * default and any other typeface give null.
     */
    override fun getFontFamily(): TextTrackStyle.FontFamily? = toFontFamily(font)
    override fun getFontFile(): String? = fontFile
    override fun getFontSize(): Int = fontSizeFraction
    override fun getFontStyle(): TextTrackStyle.FontStyle = toFontStyle(font)
    override fun getMarginBottom(): Int = marginBottom
    override fun getMarginLeft(): Int = marginLeft
    override fun getMarginRight(): Int = marginRight
    override fun getMarginTop(): Int = marginTop
    override fun getWindowColor(): Int = subtitleView.captionStyle.windowColor

    override fun reset() {
        fontFile = null
        // Swaps in a fresh default caption style instead of undoing each setter's change.
        subtitleView.captionStyle = CaptionStyle.createDefault()

        // Assigns through setFontSize, so the default size fraction is also pushed to the view.
        fontSize = 100

        marginLeft = 0
        marginRight = 0
        marginTop = 0
        marginBottom = 0
        // Margins are set directly and pushed once, not through the four setters that each call
        // updateMargins.
        updateMargins()
    }

    override fun setBackgroundColor(backgroundColor: Int) {
        val captionStyle = subtitleView.captionStyle
        if (captionStyle.backgroundColor != backgroundColor) {
            captionStyle.backgroundColor = backgroundColor
            // Only the background and foreground setters raise a flag alongside the value.
            captionStyle.backgroundColorSet = true
            // Writing the style back to the view property applies the change; skipped when the
            // value already matches.
            subtitleView.captionStyle = captionStyle
        }
    }

    override fun setEdgeColor(edgeColor: Int) {
        val captionStyle = subtitleView.captionStyle
        if (captionStyle.edgeColor != edgeColor) {
            captionStyle.edgeColor = edgeColor
            subtitleView.captionStyle = captionStyle
        }
    }

    override fun setEdgeType(type: TextTrackStyle.EdgeType) {
        val captionStyle = subtitleView.captionStyle
        val edgeType = fromEdgeType(type)
        if (captionStyle.edgeType != edgeType) {
            captionStyle.edgeType = edgeType
            subtitleView.captionStyle = captionStyle
        }
    }

    override fun setFont(typeface: Typeface?) {
        val captionStyle = subtitleView.captionStyle
        // Cleared even when the typeface is unchanged, because a directly given typeface replaces
        // any file font.
        fontFile = null
        // Compared by reference, so an equal but distinct Typeface instance still triggers a
        // write.
        if (captionStyle.typeface !== typeface) {
            captionStyle.typeface = typeface
            subtitleView.captionStyle = captionStyle
        }
    }

    override fun setFont(family: TextTrackStyle.FontFamily?, fontStyle: TextTrackStyle.FontStyle) {
        val captionStyle = subtitleView.captionStyle
        // A null family with another style builds on Typeface.DEFAULT, e.g. (null, BOLD) gives
        // Typeface.create(Typeface.DEFAULT, Typeface.BOLD).
        val typeface = if (family == null && fontStyle == TextTrackStyle.FontStyle.NORMAL) {
             null // default
        } else {
            Typeface.create(toTypeface(family), fromFontStyle(fontStyle))
        }
        fontFile = null
        if (captionStyle.typeface !== typeface) {
            captionStyle.typeface = typeface
            subtitleView.captionStyle = captionStyle
        }
    }

    override fun setFont(fontFile: String, fontStyle: TextTrackStyle.FontStyle) {
        val captionStyle = subtitleView.captionStyle
        // No unchanged check, so the file is loaded and applied on every call.
        this.fontFile = fontFile
        captionStyle.typeface = Typeface.create(Typeface.createFromFile(fontFile), fromFontStyle(fontStyle))
        subtitleView.captionStyle = captionStyle
    }

    override fun setFontColor(foregroundColor: Int) {
        val captionStyle = subtitleView.captionStyle
        if (captionStyle.foregroundColor != foregroundColor) {
            captionStyle.foregroundColor = foregroundColor
            captionStyle.foregroundColorSet = true
            subtitleView.captionStyle = captionStyle
        }
    }

    override fun setFontSize(fontSize: Int) {
        // Worked: 200 gives 200 * 0.0533 / 100 = 0.1066; 20 is clamped to 50, giving 0.02665; 500
        // becomes 300, giving 0.1599.
        fontSizeFraction = fontSize.coerceIn(50, 300) // number between 50 and 300
        // 0.0533 is the default fractional text size, scaled by the percentage
        val textSizeFraction = fontSizeFraction * 0.0533f / 100.0f
        subtitleView.setTextSize(0, textSizeFraction)
    }

    override fun setMarginBottom(marginBottom: Int) {
        // Compares the raw argument with the stored clamped value, e.g. stored 100 and argument
        // 150 still clamps to 100 and resends the margins.
        if (this.marginBottom == marginBottom) return
        this.marginBottom = marginBottom.coerceIn(0, 100) // number between 0 and 100
        updateMargins()
    }

    override fun setMarginLeft(marginLeft: Int) {
        if (this.marginLeft == marginLeft) return
        this.marginLeft = marginLeft.coerceIn(0, 100) // number between 0 and 100
        updateMargins()
    }

    override fun setMarginRight(marginRight: Int) {
        if (this.marginRight == marginRight) return
        this.marginRight = marginRight.coerceIn(0, 100) // number between 0 and 100
        updateMargins()
    }

    override fun setMarginTop(marginTop: Int) {
        if (this.marginTop == marginTop) return
        this.marginTop = marginTop.coerceIn(0, 100) // number between 0 and 100
        updateMargins()
    }

    override fun setWindowColor(windowColor: Int) {
        val captionStyle = subtitleView.captionStyle
        if (captionStyle.windowColor != windowColor) {
            captionStyle.windowColor = windowColor
            subtitleView.captionStyle = captionStyle
        }
    }

    fun updateMargins() {
        subtitleView.setMargins(marginLeft, marginRight, marginTop, marginBottom)
    }

}
