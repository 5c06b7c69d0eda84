/*
 * Closed set of inputs to the wayfinding view: the variants that carry a RouteSession or Route
 * start guidance or report arrival, while the singletons mark direction steps, closing, finalizing
 * and resetting.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession

sealed class WayfindingViewEvent {
    data class ShowWayfinding(
        val routeSession: RouteSession
    ) : WayfindingViewEvent()

    data class ShowStaticWayfinding(
        val route: Route
    ) : WayfindingViewEvent()

    data class OnDestinationReached(
        val routeSession: RouteSession
    ) : WayfindingViewEvent()

    data object HideWayfinding : WayfindingViewEvent()

    data object PreviousDirection : WayfindingViewEvent()

    data object NextDirection : WayfindingViewEvent()

    data object CloseButtonTapped : WayfindingViewEvent()

    data object FinalizeWayfinding : WayfindingViewEvent()

    /**
     * Holds an index into the route's directions; nothing here checks its range.
     */
    data class SelectRouteDirection(
        val directionIndex: Int
    ) : WayfindingViewEvent()

    data object Reset : WayfindingViewEvent()
}
