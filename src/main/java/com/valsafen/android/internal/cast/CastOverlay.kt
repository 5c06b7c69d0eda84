/*
 * Shows a full-size black layer inside the cast container and removes it again; show must run
 * before hide, since castOverlay is only set in show.
 */
package com.valsafen.android.internal.cast

import android.graphics.Color
import android.widget.FrameLayout
import com.valsafen.android.R

internal class CastOverlay(
        private val castContainer: FrameLayout
) {
    private lateinit var castOverlay: FrameLayout

    fun hide() {
        castContainer.removeView(castOverlay)
    }

    fun show() {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        castOverlay = FrameLayout(castContainer.context)
        castOverlay.id = R.id.theo_cast_overlay
        castOverlay.layoutParams = params
        castOverlay.setBackgroundColor(Color.BLACK)
        // Index 0 makes the overlay the first child, so it draws beneath the container's other
        // children.
        castContainer.addView(castOverlay,0)
    }
}
