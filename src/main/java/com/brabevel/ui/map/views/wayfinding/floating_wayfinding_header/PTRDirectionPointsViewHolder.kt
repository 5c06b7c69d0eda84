/*
 * Binds a point row that shows a message and a name, with both texts dimmed to an alpha chosen by
 * the name. The text color is kept in a field, so updateTextColor can restyle the row in place.
 * Bind reapplies that color each time the holder is reused.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.ui.R
import com.brabevel.ui.databinding.WayfindingRoutePointDirectionItemBinding
import com.brabevel.ui.util.isRtl

class PTRDirectionPointsViewHolder(private val binding: WayfindingRoutePointDirectionItemBinding, private var textColor: Int) :
    RecyclerView.ViewHolder(binding.root) {

    private fun applyColors() {
        binding.titleTextView.setTextColor(textColor)
        binding.routeDirectionTextView.setTextColor(textColor)
    }

    internal fun bind(model: PTRDirectionItemViewModel.Points) {
        if (binding.root.context.isRtl) {
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_RTL
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.routeDirectionTextView.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_LTR
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.routeDirectionTextView.textDirection = View.TEXT_DIRECTION_LTR
        }

        binding.titleTextView.text = model.message
        binding.routeDirectionTextView.text = model.name

        // A name equal to the localized R.string.ptr_to text gets 0.75 and any other name gets
        // 0.5. The match is on exact displayed text, so it follows the current locale.
        val alpha = if (model.name == binding.root.context.getString(R.string.ptr_to)) {
            0.75f
        } else {
            0.5f
        }

        binding.titleTextView.alpha = alpha
        binding.routeDirectionTextView.alpha = alpha

        applyColors()
    }

    fun updateTextColor(color: Int) {
        this.textColor = color
        applyColors()
    }
}
