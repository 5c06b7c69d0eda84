/*
 * A SurfaceView that sizes itself to the content's aspect ratio. setContentSize and setAspectRatio
 * store the new value, then request a layout and a redraw. onMeasure hands the parent's specs and
 * the stored sizes to AspectRatioMeasurer, then lets SurfaceView measure with the adjusted specs.
 * The default layout params wrap the content and center it within a FrameLayout parent.
 */
package com.valsafen.android.internal.render

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.internal.view.AspectRatioView

@SuppressLint("ViewConstructor")
class AspectRatioSurfaceView(context: Context) :
    SurfaceView(context), AspectRatioView {

    private var _aspectRatio = AspectRatio.FIT
    private var _contentWidth = 0
    private var _contentHeight = 0

    init {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }

    private val view = this

    override fun getView() = view

    override fun getAspectRatio() = _aspectRatio

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        _aspectRatio = aspectRatio; requestLayout(); invalidate()
    }

    /**
     * Returns the laid-out width, which stays 0 until the first layout pass, unlike the stored
     * content size.
     */
    override fun getViewWidth() = width

    override fun getViewHeight() = height

    override fun getContentWidth() = _contentWidth

    override fun getContentHeight() = _contentHeight

    override fun setContentSize(contentWidth: Int, contentHeight: Int) {
        _contentWidth = contentWidth
        _contentHeight = contentHeight
        requestLayout()
        invalidate()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Content height is passed before width, matching the parameter order of getSizes.
        val sizes = AspectRatioMeasurer.getSizes(widthMeasureSpec, heightMeasureSpec, _contentHeight, _contentWidth, _aspectRatio)
        super.onMeasure(sizes.first, sizes.second)
    }
}
