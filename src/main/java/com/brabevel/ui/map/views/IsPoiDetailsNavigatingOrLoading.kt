/*
 * Makes the same check as IsPoiDetailsLoadingOrNavigating: true when the current POI details
 * layout state is Loading or Navigating.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState

internal class IsPoiDetailsNavigatingOrLoading(private val fragment: PTRMapWidgetFragment) :
    () -> Boolean {
    override fun invoke(): Boolean {
        // Both casts need the state value to be a PoiDetailsViewState, and the second read happens
        // only if the first check fails.
        return (fragment.poiDetailsViewModel.poiDetailsState.value as PoiDetailsViewState).poiDetailLayoutState is PoiDetailsViewLayoutState.Loading || (fragment.poiDetailsViewModel.poiDetailsState.value as PoiDetailsViewState).poiDetailLayoutState is PoiDetailsViewLayoutState.Navigating
    }
}
