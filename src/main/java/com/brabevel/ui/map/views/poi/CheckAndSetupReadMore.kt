package com.brabevel.ui.map.views.poi

import android.view.View
import com.brabevel.ui.databinding.PoiDetailLayoutBinding

/**
 * Shortens a long description to the view's line limit and shows "read more", which shows the
 * whole text when tapped; a short description is shown whole without it.
 */
internal class CheckAndSetupReadMore(
    private val binding: PoiDetailLayoutBinding,
    private val poiDetailsView: PoiDetailsView,
) : () -> Unit {
    override fun invoke() {
        val description = binding.poiDetailDescription
        val maxLines = poiDetailsView.maxDescriptionLines
        if (description.lineCount > maxLines) {
            description.maxLines = maxLines
            binding.poiDetailReadMoreView.visibility = View.VISIBLE
            binding.poiDetailReadMoreView.setOnClickListener {
                description.maxLines = Int.MAX_VALUE
                binding.poiDetailReadMoreView.visibility = View.GONE
            }
        } else {
            binding.poiDetailReadMoreView.visibility = View.GONE
        }
    }
}
