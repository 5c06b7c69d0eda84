/*
 * A transparent placeholder view that hides itself: every time it is attached to a window it
 * resets its background to transparent and its visibility to invisible.
 */
package com.brabevel.ui.map.views.bluedot_overlay

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class BlueDotOverlayView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    View(context, attributeSet) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        setBackgroundColor(Color.TRANSPARENT)
        visibility = INVISIBLE
        contentDescription = "...false"
    }
}
