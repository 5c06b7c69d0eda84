/*
 * Drives the static wayfinding setup flow: showing the setup, choosing a start point from a list
 * or the map, calculating the route, and handling the result. Most transitions store the whole
 * outgoing state in previousState, which builds a chain of earlier states that some branches walk
 * back through. Before a new step, the error is usually cleared and, where needed, the search text
 * too. Dismiss, Reset and a failed calculation cut the chain. A successful calculation drops only
 * the Calculating step.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupEvent
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewLayoutState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState

/**
 * Provides state transitions for static wayfinding setup.
 */
internal class StaticWayfindingSetupStateProvider: StateProvider<StaticWayfindingSetupViewState, StaticWayfindingSetupEvent>() {

    override fun nextState(
        event: StaticWayfindingSetupEvent,
        currentState: StaticWayfindingSetupViewState
    ): StaticWayfindingSetupViewState {
        return when (event) {
            is StaticWayfindingSetupEvent.Show -> {
                // With a known start point the setup screen opens directly. With a null from, the
                // route panel opens first so a start point can be picked.
                currentState.copy(
                    from = event.from,
                    to = event.to,
                    ptrBaseError = null,
                    layoutState = if (event.from != null) StaticWayfindingSetupViewLayoutState.StaticWayfindingSetup else StaticWayfindingSetupViewLayoutState.RoutePanel,
                    previousState = currentState
                )
            }
            is StaticWayfindingSetupEvent.Dismiss -> {
                // Dismiss keeps from and to but clears the history, so later back steps have
                // nothing to return to.
                currentState.copy(
                    ptrBaseError = null,
                    searchText = null,
                    layoutState = StaticWayfindingSetupViewLayoutState.Hidden,
                    previousState = null
                )
            }
            is StaticWayfindingSetupEvent.Reset -> {
                StaticWayfindingSetupViewState()
            }
            is StaticWayfindingSetupEvent.Clear -> {
                currentState.copy(
                    ptrBaseError = null,
                    searchText = null,
                    layoutState = StaticWayfindingSetupViewLayoutState.RoutePanel,
                    previousState = currentState
                )
            }
            is StaticWayfindingSetupEvent.Continue -> {
                currentState.copy(
                    ptrBaseError = null,
                    searchText = null,
                    layoutState = StaticWayfindingSetupViewLayoutState.Calculating,
                    previousState = currentState
                )
            }
            is StaticWayfindingSetupEvent.Completed -> {
                // Success requires both a route and no error. A route with an error, or no route
                // without an error, falls into the failure branch.
                if (event.route != null && event.error == null) {
                    // A walking distance below 0.5, for example 0.2, counts as no distance between
                    // start and destination and shows a dedicated layout instead of hiding the
                    // setup.
                    if (event.route.walkingDistance < 0.5) {
                        Plog.w("Route calculated with zero walking distance. Means there is no distance between from and to.")
                        currentState.copy(
                            ptrBaseError = null,
                            layoutState = StaticWayfindingSetupViewLayoutState.StaticWayfindingSetupCompletedWithNoDistance,
                            previousState = currentState
                        )
                    } else {
                        Plog.v("Route calculation completed successfully.")
                        // Reuses the pre-Calculating previousState, so the saved history skips the
                        // Calculating step that was current during the calculation.
                        currentState.copy(
                            ptrBaseError = null,
                            layoutState = StaticWayfindingSetupViewLayoutState.Hidden,
                            previousState = currentState.previousState
                        )
                    }
                } else {
                    Plog.e("Route calculation failed with error: ${event.error}")
                    // The error is kept for display on the setup screen, and previousState is
                    // cleared so no back step follows a failure.
                    currentState.copy(
                        ptrBaseError = event.error,
                        layoutState = StaticWayfindingSetupViewLayoutState.StaticWayfindingSetup,
                        previousState = null
                    )
                }
            }
            is StaticWayfindingSetupEvent.RouteSetUpRequested -> {
                currentState.copy(
                    layoutState = StaticWayfindingSetupViewLayoutState.RoutePanel,
                    to = event.to,
                    ptrBaseError = null,
                    previousState = currentState
                )
            }
            is StaticWayfindingSetupEvent.StartPointClicked -> {
                // Pre-fills the search with the current start point's name only when from is a
                // Poi. Any other kind of start point leaves searchText null.
                currentState.copy(
                    layoutState = StaticWayfindingSetupViewLayoutState.RoutePanel,
                    previousState = currentState,
                    searchText = (currentState.from as? Poi)?.name,
                )
            }
            is StaticWayfindingSetupEvent.SelectFromMapRequested -> {
                currentState.copy(
                    layoutState = StaticWayfindingSetupViewLayoutState.SelectFromMap,
                    ptrBaseError = null,
                    previousState = currentState,
                    searchText = event.searchText
                )
            }
            is StaticWayfindingSetupEvent.RouteSetUpDismissRequested -> {
                currentState.copy(
                    ptrBaseError = null,
                    layoutState = StaticWayfindingSetupViewLayoutState.StaticWayfindingSetup,
                    previousState = currentState
                )
            }
            is StaticWayfindingSetupEvent.SelectFromMapDismissRequested -> {
                // Steps back two levels. For example, route panel state R with previousState P
                // goes to select-from-map state S with previousState R, and dismissing S yields
                // previousState P, the history R had.
                currentState.copy(
                    ptrBaseError = null,
                    layoutState = StaticWayfindingSetupViewLayoutState.RoutePanel,
                    previousState = currentState.previousState?.previousState
                )
            }
            is StaticWayfindingSetupEvent.StartPointSelected -> {
                currentState.copy(
                    layoutState = StaticWayfindingSetupViewLayoutState.StaticWayfindingSetup,
                    from = event.from,
                    ptrBaseError = null,
                    previousState = currentState
                )
            }
            is StaticWayfindingSetupEvent.PinMapPositionValidationChanged -> {
                // Only the pin validity flag changes, so layout and history are untouched while
                // the map pin moves.
                currentState.copy(
                    isMapDestinationPositionPinValid = event.isValid
                )
            }
        }
    }
}
