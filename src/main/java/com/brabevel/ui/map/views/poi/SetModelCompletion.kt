package com.brabevel.ui.map.views.poi

/**
 * Ends the loading state once the path of a newly set POI has been worked out.
 */
internal class SetModelCompletion(
    private val poiDetailsView: PoiDetailsView,
) : (String?) -> Unit {
    override fun invoke(error: String?) {
        poiDetailsView.setLoading(false)
    }
}
