/*
 * Draws text with an outline. Each draw renders the text twice through the superclass: first as a
 * rounded stroke in the stroke color, then filled in the fill color on top. A text color set by
 * callers becomes the fill color, and the caller-visible color is put back after drawing. Padding
 * grows by the stroke width so the outline isn't clipped at the edges.
 */
package com.brabevel.ui.map.views.brand

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.brabevel.ui.map.models.PTRTheme

class StrokeTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attributeSet, defStyleAttr) {

    private var strokeColor = PTRTheme.defaultTheme.backgroundColor.v1000
    private var fillColor = PTRTheme.defaultTheme.foregroundColor.v500

    private var strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

    init {
        // For example, 2dp at density 2.0 gives 4px, so 5px is added on each side. Only the
        // initial width is used here, so later setStrokeWidth calls leave the padding unchanged.
        val padding = strokeWidth.toInt() + 1
        setPadding(paddingLeft + padding, paddingTop + padding, paddingRight + padding, paddingBottom + padding)
    }

    override fun onDraw(canvas: Canvas) {
        val currentColor = currentTextColor

        canvas.save()

        paint.style = Paint.Style.STROKE

        paint.strokeWidth = strokeWidth
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND

        // super.setTextColor is called so that the override below doesn't overwrite fillColor with
        // the stroke color.
        super.setTextColor(strokeColor)
        super.onDraw(canvas)

        paint.style = Paint.Style.FILL

        super.setTextColor(fillColor)
        super.onDraw(canvas)

        canvas.restore()

        super.setTextColor(currentColor)
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    fun setStrokeWidth(width: Float) {
        // The width is given in dp and stored in pixels.
        this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, resources.displayMetrics)
        invalidate()
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)

        fillColor = color
    }
}
