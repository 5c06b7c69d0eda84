/*
 * Draws a tinted progress drawable across the whole view but clips away its leading part. Only the
 * area beyond clipWidth plus a 4dp gap is shown. In right-to-left layouts the clip is mirrored, so
 * the hidden part sits on the right. setMeasurements updates the clip width and redraws.
 */
package com.brabevel.ui.map.views.helper_views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.brabevel.ui.R
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.isRtl

class ClippedProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var progressDrawable =
        ContextCompat.getDrawable(context, R.drawable.animated_currentpath)

    private var clipWidth: Float = 0F

    init {
        val theme = PTRMapWidgetFragment.theme

        progressDrawable?.setTint(theme.backgroundColor.v1000)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (context.isRtl) {
            // For example, with width 300, clipWidth 100 and 4dp equal to 8px, only x from 0 to
            // 192 is drawn.
            canvas.clipRect(0F, 0F, width - clipWidth - dpToPx(4), height.toFloat())
        } else {
            canvas.clipRect(clipWidth + dpToPx(4), 0F, width.toFloat(), height.toFloat())
        }

        progressDrawable?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }

    fun setMeasurements(clipWidth: Float) {
        this.clipWidth = clipWidth

        invalidate()
    }
}
