package com.brabevel.ui.map.views.poi

import android.view.ViewTreeObserver
import com.brabevel.ui.databinding.PoiDetailLayoutBinding

/**
 * Once the peek-height view is laid out, makes the sheet peek by its height plus the bottom inset.
 * A hidden sheet (peek height 0) stays hidden. The listener removes itself after one layout.
 */
internal class ArrangePeekHeightListener(
    private val binding: PoiDetailLayoutBinding,
    private val poiDetailsView: PoiDetailsView,
    private val bottomInset: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        binding.peekHeightView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val behavior = poiDetailsView.bottomSheet.behavior
        if (behavior.peekHeight != 0) {
            behavior.peekHeight = binding.peekHeightView.height + bottomInset
        }
    }
}
