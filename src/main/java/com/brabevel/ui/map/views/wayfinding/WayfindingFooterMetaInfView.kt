/*
 * Shows a title and value pair in the wayfinding footer. The colours start from the current theme,
 * and changeTextColors can later set one colour for both lines. setValues fills the text and can
 * centre both lines horizontally inside their RelativeLayout parent.
 */
package com.brabevel.ui.map.views.wayfinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.brabevel.ui.databinding.WayfindingFooterMetaInfoViewBinding
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class WayfindingFooterMetaInfView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    val binding = WayfindingFooterMetaInfoViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val color = PTRMapWidgetFragment.theme
        binding.metaInfoTitle.setTextColor(color.foregroundColor.v500)
        binding.metaInfoValue.setTextColor(color.foregroundColor.v800)
    }

    fun changeTextColors(color: Int) {
        binding.metaInfoTitle.setTextColor(color)
        binding.metaInfoValue.setTextColor(color)
    }

    /**
     * A null title calls gone() on the title view and is never shown again by a later call here. A
     * null value keeps whatever text the value view already had. Passing false for shouldCenter
     * does not remove centring that an earlier call added.
     */
    fun setValues(title: String? = null, value: String? = null, shouldCenter: Boolean = false) {
        title?.apply { binding.metaInfoTitle.text = this } ?: binding.metaInfoTitle.gone()
        value?.apply { binding.metaInfoValue.text = this }

        if (shouldCenter) {
            // The casts require both text views to sit directly in a RelativeLayout; they throw if
            // the layout changes.
            val titlePrms = binding.metaInfoTitle.layoutParams as RelativeLayout.LayoutParams
            val valuePrms = binding.metaInfoValue.layoutParams as RelativeLayout.LayoutParams
            // Both a layout rule and a text alignment are needed: the rule centres each view box,
            // and the alignment centres the text inside a box wider than its text.
            titlePrms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            valuePrms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            binding.metaInfoValue.layoutParams = valuePrms
            binding.metaInfoTitle.layoutParams = titlePrms
            binding.metaInfoValue.textAlignment = View.TEXT_ALIGNMENT_CENTER
            binding.metaInfoTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
            binding.metaInfoTitle.invalidate()
            binding.metaInfoValue.invalidate()
        }
    }
}
