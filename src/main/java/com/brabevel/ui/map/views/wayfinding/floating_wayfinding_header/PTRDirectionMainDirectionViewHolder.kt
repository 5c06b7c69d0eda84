/*
 * Binds a main direction row: an icon, a title and an optional distance line, with larger text
 * than step rows. Both colors sit in mutable fields, so updateColors can restyle a bound row in
 * place. Bind reapplies those fields, so a color change survives recycling. Layout and text
 * direction follow the context's RTL setting on every bind.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brabevel.ui.databinding.WayfindingRouteStepDirectionItemBinding
import com.brabevel.ui.util.FlipTransformation
import com.brabevel.ui.util.isRtl

class PTRDirectionMainDirectionViewHolder(
    private val binding : WayfindingRouteStepDirectionItemBinding,
    private var liveDirectionTextColor: Int,
    private var liveDirectionSubTextColor: Int
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Touches only colors; text, sizes and alpha from the last bind stay as they are.
     */
    private fun applyColors() {
        binding.titleTextView.setTextColor(liveDirectionTextColor)
        binding.routeTimeDistanceText.setTextColor(liveDirectionSubTextColor)
        binding.routeDirectionTextView.setImageTintList(ColorStateList.valueOf(liveDirectionTextColor))
    }

    @SuppressLint("SetTextI18n")
    internal fun bind(direction: PTRDirectionItemViewModel.MainDirectionModel) {
        // Both directions are set explicitly because a recycled view keeps whatever the previous
        // item left.
        if (binding.root.context.isRtl) {
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_RTL
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.routeTimeDistanceText.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_LTR
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.routeTimeDistanceText.textDirection = View.TEXT_DIRECTION_LTR
        }

        // FlipTransformation receives the same RTL flag used for the layout above.
        Glide.with(binding.root).load(direction.drawableRes)
            .transform(FlipTransformation(binding.root.context.isRtl)).into(binding.routeDirectionTextView)
        binding.titleTextView.text = direction.message
        binding.routeTimeDistanceText.apply {
            // When shouldShowDistance is false the line is GONE and keeps its old text; the next
            // visible bind overwrites that text before showing it.
            visibility = if (direction.shouldShowDistance) {
                binding.routeTimeDistanceText.visibility = View.VISIBLE
                binding.routeTimeDistanceText.text = direction.distanceString
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        binding.routeTimeDistanceText.setTextColor(liveDirectionSubTextColor)
        binding.routeDirectionTextView.setImageTintList(ColorStateList.valueOf(liveDirectionTextColor))
        binding.routeDirectionTextView.alpha = 1f
        binding.titleTextView.setTextColor(liveDirectionTextColor)
        // A 24sp title and an 18sp subtext at half alpha set this row apart from step rows, which
        // use 20sp and 16sp.
        binding.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        binding.routeTimeDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        binding.routeTimeDistanceText.alpha = 0.5f
        binding.titleTextView.alpha = 1f

    }
    /**
     * Stores the colors for later binds and applies them at once to the current views.
     */
    fun updateColors(textColor: Int, subTextColor: Int) {
        this.liveDirectionTextColor = textColor
        this.liveDirectionSubTextColor = subTextColor
        applyColors()
    }
}
