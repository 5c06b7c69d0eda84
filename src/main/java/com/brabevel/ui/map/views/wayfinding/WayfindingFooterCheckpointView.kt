/*
 * Turns a footer checkpoint into either a themed custom icon or the default checkpoint marker.
 * setDrawable shows a caller-supplied drawable over a themed rounded backing, and
 * setRegularCheckpoint swaps back to the packaged marker image. Colours are read from
 * PTRMapWidgetFragment.theme each time setDrawable runs.
 */
package com.brabevel.ui.map.views.wayfinding

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.brabevel.ui.R
import com.brabevel.ui.databinding.FooterCheckpointBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.isRtl

internal class WayfindingFooterCheckpointView(
    context: Context,
    attributeSet: AttributeSet
) : FrameLayout(context, attributeSet) {

    val binding = FooterCheckpointBinding.inflate(LayoutInflater.from(context), this, true)

    fun setDrawable(drawable: Drawable) {
        val param = binding.checkpointIcon.layoutParams
        param.width = 26.dpToPx()
        param.height = 26.dpToPx()

        // The outer view gets the checkpoint background, while the inner icon keeps only its own
        // background shape, which is styled below.
        background =
            ContextCompat.getDrawable(context, R.drawable.footer_checkpoint_bg)
        binding.checkpointIcon.setImageDrawable(null)
        binding.firstCheckPointDrawable.visibility = View.VISIBLE
        binding.firstCheckPointDrawable.setImageDrawable(drawable)
        // Mirrors the drawable horizontally in right-to-left locales so directional artwork faces
        // the reading direction.
        binding.firstCheckPointDrawable.rotationY = if (context.isRtl) 180f else 0f
        binding.checkpointIcon.layoutParams = param
        binding.checkpointIcon.requestLayout()
        val theme = PTRMapWidgetFragment.theme
        val bkg = binding.checkpointIcon.background
        // Mutating first keeps the stroke and colour changes from reaching other views that share
        // the same drawable state.
        bkg.mutate()
        // Requires the icon's background to be a GradientDrawable; any other type throws here.
        val back = bkg as GradientDrawable
        back.setStroke(1.dpToPx(),theme.backgroundColor.v800)
        back.setColor(theme.backgroundColor.v900)

        binding.firstCheckPointDrawable.setColorFilter(theme.foregroundColor.v600)
        binding.firstCheckPointDrawable.requestLayout()
    }

    /**
     * Hides the custom drawable and restores the packaged icon, but leaves the size and background
     * that setDrawable applied.
     */
    fun setRegularCheckpoint() {
        binding.firstCheckPointDrawable.visibility = View.GONE
        binding.checkpointIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.footer_checkpoint
            )
        )
    }
}
