/*
 * Reports true while the POI details layout is in either the Loading or the Navigating state,
 * reading the fragment's view-model state each time it is called.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState

internal class IsPoiDetailsLoadingOrNavigating(private val fragment: PTRMapWidgetFragment) :
    () -> Boolean {
    override fun invoke(): Boolean {
        // The state value is read and cast once for each check, and the Navigating check runs only
        // when the layout is not Loading.
        return (fragment.poiDetailsViewModel.poiDetailsState.value as PoiDetailsViewState).poiDetailLayoutState is PoiDetailsViewLayoutState.Loading || (fragment.poiDetailsViewModel.poiDetailsState.value as PoiDetailsViewState).poiDetailLayoutState is PoiDetailsViewLayoutState.Navigating
    }
}
