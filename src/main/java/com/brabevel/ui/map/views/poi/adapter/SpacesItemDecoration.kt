/*
 * Resizes each grid item to half the RecyclerView's width minus a 4dp gap by rewriting the item's
 * layout params while offsets are computed; outRect is left unchanged.
 */
package com.brabevel.ui.map.views.poi.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		val displayMetrics = view.resources.displayMetrics
		val density = displayMetrics.density

		// Each item takes half of the parent width, minus a 4dp gap
		val size = parent.width / 2 - (4 * density).toInt()
		// Requires a GridLayoutManager, since any other layout params make this cast throw.
		val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
		layoutParams.width = size
	}
}
