package com.brabevel.ui.map.views.poi

/**
 * Ends the path distance loading started by the accessibility toggle, so the toggle can be used
 * again.
 */
internal class CheckPathOnComplete(
    private val poiDetailsView: PoiDetailsView,
) : (String?) -> Unit {
    override fun invoke(error: String?) {
        poiDetailsView.setLoadingPathDistance(false)
    }
}
