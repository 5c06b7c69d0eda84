package com.brabevel.ui.map.maprefactor.model

/**
 * The layouts of the POI details panel, from hidden to fully expanded.
 */
sealed class PoiDetailsViewLayoutState {

    data object Hidden : PoiDetailsViewLayoutState()
    data object Loading : PoiDetailsViewLayoutState()
    data object Base : PoiDetailsViewLayoutState()
    data object Collapsed : PoiDetailsViewLayoutState()
    data object Expanded : PoiDetailsViewLayoutState()
    data object Navigating : PoiDetailsViewLayoutState()

}
