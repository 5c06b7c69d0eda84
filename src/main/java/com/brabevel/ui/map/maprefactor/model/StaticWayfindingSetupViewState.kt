/*
 * Immutable snapshot of the static wayfinding setup: both endpoints, the route, any error, the
 * search text and the current layout, changed by making new copies.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

data class StaticWayfindingSetupViewState(
    val from: PTRFeature? = null,
    val to: PTRFeature? = null,
    val ptrBaseError: PTRBaseError? = null,
    val route: Route? = null,
    val searchText: String? = null,
    val isMapDestinationPositionPinValid: Boolean = true,
    val previousState: StaticWayfindingSetupViewState? = null,
    val layoutState: StaticWayfindingSetupViewLayoutState = StaticWayfindingSetupViewLayoutState.Hidden,
)
