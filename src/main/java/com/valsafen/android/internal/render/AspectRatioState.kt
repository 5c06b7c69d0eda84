/*
 * Stores the aspect-ratio mode, the view size and the content size in plain fields behind
 * AspectRatioView, with no real view behind them. The setters only record values and never trigger
 * a layout. getView returns null because view is never assigned.
 */
package com.valsafen.android.internal.render

import android.view.View
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.internal.view.AspectRatioView

class AspectRatioState : AspectRatioView {

    /**
     * FIT is the starting mode until setAspectRatio is called.
     */
    private var _aspectRatio: AspectRatio = AspectRatio.FIT

    private var _viewWidth = 0

    private var _viewHeight = 0

    private var _contentWidth = 0

    private var _contentHeight = 0

    private val view: View? = null

    override fun getView(): View? = view

    override fun getAspectRatio() = _aspectRatio

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        _aspectRatio = aspectRatio
    }

    override fun getViewWidth() = _viewWidth

    override fun getViewHeight() = _viewHeight

    override fun getContentWidth() = _contentWidth

    override fun getContentHeight() = _contentHeight

    /**
     * This is not an interface override, so only code that holds this concrete class can set the
     * view size.
     */
    fun setViewSize(viewWidth: Int, viewHeight: Int) {
        _viewWidth = viewWidth
        _viewHeight = viewHeight
    }

    override fun setContentSize(contentWidth: Int, contentHeight: Int) {
        _contentWidth = contentWidth
        _contentHeight = contentHeight
    }
}
