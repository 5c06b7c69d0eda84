/*
 * Wraps a point of interest with its approximate distance from the device's current position for
 * the details view. It also holds a PoiDetailsViewState in a StateFlow, which callers replace as a
 * whole.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import com.brabevel.core.management.Pointr
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState
import com.brabevel.ui.map.models.PoiDetailsModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PoiDetailsViewModel : BaseViewModel() {

    // State for Poi Details
    private val _poiDetailsState = MutableStateFlow(PoiDetailsViewState())
    internal val poiDetailsState: StateFlow<PoiDetailsViewState> = _poiDetailsState

    fun getPoiDetailsModel(poi: Poi?): PoiDetailsModel? {
        if (poi == null) return null

        // A null result can mean either a null poi or no Pointr instance or wayfinding manager
        // being available.
        val wayfinding = Pointr.getPointr()?.wayfindingManager ?: return null

        val position = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.takeIf {
            // && binds tighter than ||, so a position is kept if it has a level, or if it is both
            // valid and has a site.
            it.hasLevel() || it.isValid() && it.site != null
        }

        // With no usable position the distance is 0; otherwise toInt truncates the estimate, so
        // 12.9 becomes 12.
        val distance = when {
            position != null -> wayfinding.getApproximateDistance(position, poi).toInt()
            else -> 0
        }

        return PoiDetailsModel(poi, distance, true)
    }

    internal fun updatePoiDetailsState(newState: PoiDetailsViewState) {
        _poiDetailsState.value = newState
    }
}
