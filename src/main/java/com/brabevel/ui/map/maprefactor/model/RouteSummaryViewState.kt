/*
 * Pairs the route summary layout with its route and POI. These start null, and the layout starts
 * Hidden.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.wayfinding.model.Route

internal data class RouteSummaryViewState(
    val routeSummaryViewLayoutState: RouteSummaryViewLayoutState = RouteSummaryViewLayoutState.Hidden,
    val route: Route? = null,
    val poi: Poi? = null
)
