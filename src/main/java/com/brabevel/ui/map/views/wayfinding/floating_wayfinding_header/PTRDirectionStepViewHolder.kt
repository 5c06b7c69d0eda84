/*
 * Binds a clickable route step row: the step icon, its message and an optional time-and-distance
 * line built from the step's duration and distance text. The text and subtext colors live in
 * mutable fields. updateColors applies them in place and bind reapplies them, so restyling
 * persists when holders are recycled. Step rows are drawn smaller and dimmer than main direction
 * rows.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brabevel.ui.R
import com.brabevel.ui.databinding.WayfindingRouteStepDirectionItemBinding
import com.brabevel.ui.util.isRtl
import com.brabevel.ui.util.extensions.toMinutes

class PTRDirectionStepViewHolder(
    private val binding : WayfindingRouteStepDirectionItemBinding,
    private var textColor: Int,
    private var directionSubTextColor: Int
) : RecyclerView.ViewHolder(binding.root) {

    private fun applyColors() {
        binding.titleTextView.setTextColor(textColor)
        binding.routeTimeDistanceText.setTextColor(directionSubTextColor)
        binding.routeDirectionTextView.setImageTintList(ColorStateList.valueOf(textColor))
    }

    @SuppressLint("SetTextI18n")
    internal fun bind(pathDirection: PTRDirectionItemViewModel.RouteDirectionModel, onClickListener: () -> Unit) {
        // Each bind replaces the previous listener, so a recycled row never fires the callback of
        // an earlier item.
        binding.root.setOnClickListener {
            onClickListener()
        }

        if (binding.root.context.isRtl) {
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_RTL
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.routeTimeDistanceText.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_LTR
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.routeTimeDistanceText.textDirection = View.TEXT_DIRECTION_LTR
        }

        with(pathDirection.routeDirection) {
            Glide.with(binding.root).load(iconRes).into(binding.routeDirectionTextView)
            binding.titleTextView.text = message
            binding.routeTimeDistanceText.apply {
                visibility = if (pathDirection.shouldShowDistance) {
                    binding.routeTimeDistanceText.visibility = View.VISIBLE

                    // A null duration is read as 0 seconds here instead of failing.
                    val seconds = pathDirection.routeDirection.durationInSeconds ?: 0L
                    // A duration whose toMinutes() result is at most 1 gets the fixed
                    // less-than-a-minute text with the distance in parentheses. Larger values go
                    // through the plural resource.
                    if (seconds.toMinutes() <= 1) {
                        this.text = getContext().getString(R.string.less_than_1_min) +
                            " (${pathDirection.routeDirection.distancePair.first})"
                    } else {
                        // The minute count goes in twice: once as the plural quantity (converted
                        // to Int) and once as a format argument, followed by the
                        // distancePair.first text.
                        this.text = getContext().resources.getQuantityString(
                            R.plurals.ptr_header_time_distance, seconds.toMinutes().toInt(), seconds.toMinutes(),
                            pathDirection.routeDirection.distancePair.first
                        )
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            binding.routeTimeDistanceText.setTextColor(directionSubTextColor)
            binding.routeDirectionTextView.setImageTintList(ColorStateList.valueOf(textColor))
            // This row dims its whole container, while the main row sets alpha on single views.
            binding.routeDirectionContainer.alpha = 0.75f
            binding.titleTextView.setTextColor(textColor)
            binding.routeTimeDistanceText.setTextColor(directionSubTextColor)
            binding.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            binding.routeTimeDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            binding.routeTimeDistanceText.alpha = 0.6f
        }
    }
    /**
     * Saves both colors and at once recolors the title, the subtext and the icon tint.
     */
    fun updateColors(color: Int, subTextColor: Int) {
        this.textColor = color
        this.directionSubTextColor = subTextColor
        applyColors()
    }
}
