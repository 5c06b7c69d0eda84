package com.brabevel.ui.map.views.poi

import android.content.Context

/**
 * Opens the full-screen gallery of the POI's images at the tapped image.
 */
internal class PoiImagesListener(
    private val context: Context,
    private val poiDetailsView: PoiDetailsView,
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        FullScreenDialog(context, position, ArrayList(poiDetailsView.imageList)).show()
    }
}
