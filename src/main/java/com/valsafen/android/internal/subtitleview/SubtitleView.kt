/*
 * Draws subtitle cues straight onto the canvas each time the view is invalidated. Setting the
 * cues, the style, the text size or the margins stores the value and calls invalidate, so onDraw
 * always reads the latest state. onDraw turns the percent margins into a pixel box and places
 * bitmap cues inside it. It stacks the lines of text cues upward from the bottom margin.
 */
package com.valsafen.android.internal.subtitleview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import androidx.media3.ui.CaptionStyleCompat
import com.valsafen.android.internal.subtitle.CaptionStyle
import com.valsafen.android.internal.subtitles.CueContent

/**
 * Draws the current cues over the video: text cues stacked above the bottom margin, centred, in
 * the caption style; bitmap cues at their position and size in the view.
 */
class SubtitleView(context: Context) : View(context) {
    private var cues: List<CueContent> = emptyList()
    private var textSizeUnit = TypedValue.COMPLEX_UNIT_PX
    /**
     * With the pixel unit this value is below 1, so it is read as a fraction of the height: a 720
     * px view gives about 38.4 px.
     */
    private var textSize = 0.0533f
    private val margins = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var captionStyle: CaptionStyle = CaptionStyle.createDefault()
        set(value) {
            field = value
            invalidate()
        }

    fun setCues(cues: List<CueContent>) {
        this.cues = cues
        invalidate()
    }

    /**
     * Unit 0 (pixels) with a size below 1 is a fraction of the view height.
     */
    fun setTextSize(unit: Int, size: Float) {
        textSizeUnit = unit
        textSize = size
        invalidate()
    }

    /**
     * Margins in percent of the view width (left, right) and height (top, bottom).
     */
    fun setMargins(left: Int, right: Int, top: Int, bottom: Int) {
        // Rect.set takes left, top, right, bottom, so the arguments are reordered to match.
        margins.set(left, top, right, bottom)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Percent margins become pixels; for example, width 1000 with a left margin of 5 gives
        // left = 50.
        val left = width * margins.left / 100f
        val right = width - width * margins.right / 100f
        val bottom = height - height * margins.bottom / 100f
        val top = height * margins.top / 100f
        paint.textSize = if (textSizeUnit == TypedValue.COMPLEX_UNIT_PX && textSize < 1f) {
            textSize * height
        } else {
            TypedValue.applyDimension(textSizeUnit, textSize, resources.displayMetrics)
        }
        paint.typeface = captionStyle.typeface
        paint.textAlign = Paint.Align.CENTER
        // The first baseline sits one descent above the bottom margin, so descenders stay inside
        // it.
        var baseline = bottom - paint.descent()
        // Going backwards draws the last cue lowest, with earlier cues stacked above it.
        for (cue in cues.reversed()) {
            val bitmap = cue.bitmap
            if (bitmap != null) {
                // Position and line are fractions of the margin box. When unset, the bitmap goes
                // to the box's left or top. An unset size keeps the bitmap's own width, and an
                // unset height keeps its aspect ratio: width 200 for a 400×100 bitmap gives height
                // 50. Bitmap cues do not move the text baseline.
                val x = if (cue.position == CueContent.DIMEN_UNSET) left else left + cue.position * (right - left)
                val y = if (cue.line == CueContent.DIMEN_UNSET) top else top + cue.line * (bottom - top)
                val w = if (cue.size == CueContent.DIMEN_UNSET) bitmap.width.toFloat() else cue.size * (right - left)
                val h = if (cue.bitmapHeight == CueContent.DIMEN_UNSET) w * bitmap.height / bitmap.width else cue.bitmapHeight * (bottom - top)
                canvas.drawBitmap(bitmap, null, RectF(x, y, x + w, y + h), null)
                continue
            }
            // A cue with neither bitmap nor text draws nothing.
            val text = cue.text?.toString() ?: continue
            // The bottom line is drawn first, and each line then raises the baseline by the font
            // spacing.
            for (line in text.split('\n').reversed()) {
                val textWidth = paint.measureText(line)
                paint.color = captionStyle.backgroundColor
                paint.style = Paint.Style.FILL
                // The background box fits the measured line and is centred on the view's width
                // rather than between the margins.
                canvas.drawRect(width / 2f - textWidth / 2, baseline + paint.ascent(), width / 2f + textWidth / 2, baseline + paint.descent(), paint)
                // The outline is stroked first, so the fill drawn after it stays on top.
                if (captionStyle.edgeType == CaptionStyleCompat.EDGE_TYPE_OUTLINE) {
                    paint.color = captionStyle.edgeColor
                    paint.style = Paint.Style.STROKE
                    canvas.drawText(line, width / 2f, baseline, paint)
                    paint.style = Paint.Style.FILL
                }
                paint.color = captionStyle.foregroundColor
                canvas.drawText(line, width / 2f, baseline, paint)
                baseline -= paint.fontSpacing
            }
        }
    }
}
