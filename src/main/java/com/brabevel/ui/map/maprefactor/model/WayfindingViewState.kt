/*
 * Holds an immutable snapshot of what the wayfinding view shows. Every field defaults to empty,
 * not arrived or Hidden, so a bare constructor gives the idle state, and the previous layout is
 * kept beside the current one.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession

data class WayfindingViewState(
    val routeSession: RouteSession? = null,
    val route: Route? = null,
    val currentSource: PositionAware? = null,
    val currentStaticRouteIndex: Int? = null,
    val didArrive: Boolean = false,
    val destinationFeature: PTRFeature? = null,
    val wayfindingViewLayoutState: WayfindingViewLayoutState = WayfindingViewLayoutState.Hidden,
    val previousWayfindingViewLayoutState: WayfindingViewLayoutState? = null,
)
