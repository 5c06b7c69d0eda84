/*
 * Maps each route summary event and the current route summary view state to the next state. Show
 * and Dismiss set or clear the route and POI together with the layout. Expand, collapse, navigate
 * and calculation events change only the layout state. Unlike the POI details provider, no
 * previous layout is kept, so a failed calculation has no saved layout to return to.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.RouteSummaryEvent
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewLayoutState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState

/**
 * Provides state transitions for route summary.
 */
internal class RouteSummaryStateProvider: StateProvider<RouteSummaryViewState, RouteSummaryEvent>() {

    override fun nextState(
        event: RouteSummaryEvent,
        currentState: RouteSummaryViewState
    ): RouteSummaryViewState {
        Plog.v("PTRMapWidgetFragment - RouteSummaryStateProvider - nextState - event: $event, currentState: $currentState")
        return when (event) {
            is RouteSummaryEvent.ShowRouteSummary -> {
                // Route and POI are replaced together so the summary never shows a route from one
                // request with the POI of another.
                currentState.copy(
                    routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Base,
                    route = event.route,
                    poi = event.poi
                )
            }
            is RouteSummaryEvent.Dismissed -> {
                // Dismiss nulls route and POI, while Reset at the next branch also restores every
                // other field to its default.
                currentState.copy(
                    routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Hidden,
                    route = null,
                    poi = null
                )
            }
            is RouteSummaryEvent.Expanded -> {
                currentState.copy(
                    routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Expanded
                )
            }
            is RouteSummaryEvent.Collapsed -> {
                currentState.copy(
                    routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Collapsed
                )
            }
            is RouteSummaryEvent.Reset -> {
                RouteSummaryViewState()
            }
            is RouteSummaryEvent.NavigateRequested -> {
                currentState.copy(
                    routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Loading
                )
            }
            is RouteSummaryEvent.CalculationDone -> {
                // A successful calculation hides the summary, and a failed one always returns to
                // Base, regardless of whether the panel was Expanded or Collapsed before
                // NavigateRequested.
                if (event.error == null) {
                    currentState.copy(
                        routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Hidden
                    )
                } else {
                    currentState.copy(
                        routeSummaryViewLayoutState = RouteSummaryViewLayoutState.Base
                    )
                }
            }
        }
    }
}
