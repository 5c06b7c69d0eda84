/*
 * Reduces wayfinding view events into the next immutable WayfindingViewState: callers pass each
 * event with the current state and keep the returned copy. The two show events start dynamic mode,
 * driven by a route session, or static mode, with a fixed route. In static mode the three
 * direction events move a static index through the route's static directions; -1 means the route
 * start and any other index means the exit point of that direction. Hiding, closing, finalizing
 * and Reset clear the route data in different ways. The direction, arrival, finalize and close
 * branches store the layout they leave in previousWayfindingViewLayoutState.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.WayfindingViewEvent
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState

class WayfindingStateProvider : StateProvider<WayfindingViewState, WayfindingViewEvent>() {

    /**
     * The when is used as an expression without an else, so it must cover every event subtype. The
     * early returns inside branches leave the whole function, not just the when.
     */
    override fun nextState(event: WayfindingViewEvent, currentState: WayfindingViewState): WayfindingViewState {
        return when (event) {
            is WayfindingViewEvent.SelectRouteDirection -> {
                // Direction stepping applies only to static wayfinding. In dynamic mode the state
                // is returned untouched, including the previous layout.
                if (currentState.wayfindingViewLayoutState is WayfindingViewLayoutState.Dynamic) {
                    Plog.i("No need to select route direction, it is dynamic wayfinding")
                    return currentState
                }

                val route = currentState.route
                val directionIndex = event.directionIndex
                // An index of -1 selects the route start, so the first route node becomes the
                // source.
                if (directionIndex == -1) {
                    currentState.copy(currentSource = currentState.route?.nodes?.first(), currentStaticRouteIndex = directionIndex,
                        previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState)
                } else {
                    // Any other index looks up that static direction and uses its exit point as
                    // the source. The lookup clamps negative values to 0 but stores the raw index,
                    // so an index of -3 shows the exit point of direction 0 while
                    // currentStaticRouteIndex stays -3.
                    val staticDirections = route?.staticDirections
                    val direction = staticDirections?.get(directionIndex.coerceAtLeast(0))
                    val exitPoint = route?.exitPointOfRouteDirection(direction)
                    currentState.copy(currentSource = exitPoint, currentStaticRouteIndex = directionIndex,
                        previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState)
                }
            }
            is WayfindingViewEvent.NextDirection -> {
                if (currentState.wayfindingViewLayoutState is WayfindingViewLayoutState.Dynamic) {
                    Plog.i("No need to select route direction, it is dynamic wayfinding")
                    return currentState
                }

                // A missing index counts as -1, so the first NextDirection moves to 0. The cap is
                // the last direction index; with no route or no directions the size defaults to 1,
                // so the cap is 0.
                val currentDirectionIndex = currentState.currentStaticRouteIndex ?: -1
                val nextDirectionIndex = (currentDirectionIndex + 1).coerceAtMost((currentState.route?.staticDirections?.size ?: 1) - 1)
                // A step that does not move leaves the state unchanged. With 4 directions the cap
                // is 3: from index 2 the next index is 3, the last direction, and from 3 nothing
                // changes.
                if (nextDirectionIndex == currentDirectionIndex) {
                    Plog.i("We are at last index already. This should not happen.")
                    return currentState
                }

                // As in SelectRouteDirection, the source becomes the exit point of the newly
                // selected direction, and the layout being left is recorded.
                val direction = currentState.route?.staticDirections?.get(nextDirectionIndex.coerceAtLeast(0))
                val exitPoint = currentState.route?.exitPointOfRouteDirection(direction)
                currentState.copy(currentSource = exitPoint, currentStaticRouteIndex = nextDirectionIndex,
                    previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState)
            }
            is WayfindingViewEvent.PreviousDirection -> {
                if (currentState.wayfindingViewLayoutState is WayfindingViewLayoutState.Dynamic) {
                    Plog.i("No need to select route direction, it is dynamic wayfinding")
                    return currentState
                }

                // Stepping back stops at -1. From 0, and also from -1, the index becomes -1 and
                // the source resets to the first route node. There is no early return, so a
                // repeated PreviousDirection at the start still produces a new copy.
                val currentDirectionIndex = currentState.currentStaticRouteIndex ?: -1
                val previousDirectionIndex = currentDirectionIndex.minus(1).coerceAtLeast(-1)
                if(previousDirectionIndex == -1) {
                    currentState.copy(currentSource = currentState.route?.nodes?.first(), currentStaticRouteIndex = previousDirectionIndex,
                        previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState)
                } else {
                    val route = currentState.route
                    // The index here is at least 0, so it is used for the lookup without clamping.
                    val direction = route?.staticDirections?.get(previousDirectionIndex)
                    val exitPoint = route?.exitPointOfRouteDirection(direction)
                    currentState.copy(currentSource = exitPoint, currentStaticRouteIndex = previousDirectionIndex,
                        previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState)
                }
            }
            is WayfindingViewEvent.ShowWayfinding -> {
                // Dynamic mode takes its route and destination from the session. The static index
                // and source keep whatever values the current state holds.
                currentState.copy(
                    routeSession = event.routeSession,
                    route = event.routeSession.currentRoute,
                    didArrive = false,
                    destinationFeature = event.routeSession.destinationFeature,
                    wayfindingViewLayoutState = WayfindingViewLayoutState.Dynamic,
                    previousWayfindingViewLayoutState = WayfindingViewLayoutState.Hidden
                )
            }
            is WayfindingViewEvent.ShowStaticWayfinding -> {
                // Static mode drops any session and starts the index at -1 with the last route
                // node as the source. The destination is kept only when it is a PTRFeature;
                // otherwise it is null.
                currentState.copy(
                    routeSession = null,
                    route = event.route,
                    currentSource = event.route.nodes.last(),
                    currentStaticRouteIndex = -1,
                    didArrive = false,
                    destinationFeature = event.route.destination as? PTRFeature,
                    wayfindingViewLayoutState = WayfindingViewLayoutState.Static,
                    previousWayfindingViewLayoutState = WayfindingViewLayoutState.Hidden
                )
            }
            is WayfindingViewEvent.HideWayfinding -> {
                // Hiding clears all route data and also clears the previous layout.
                currentState.copy(
                    routeSession = null,
                    route = null,
                    currentSource = null,
                    currentStaticRouteIndex = null,
                    didArrive = false,
                    destinationFeature = null,
                    wayfindingViewLayoutState = WayfindingViewLayoutState.Hidden,
                    previousWayfindingViewLayoutState = null
                )
            }
            is WayfindingViewEvent.FinalizeWayfinding -> {
                // Finalizing clears the route but, unlike hiding or closing, keeps
                // destinationFeature and sets didArrive.
                currentState.copy(
                    routeSession = null,
                    route = null,
                    currentSource = null,
                    currentStaticRouteIndex = null,
                    didArrive = true,
                    wayfindingViewLayoutState = WayfindingViewLayoutState.Hidden,
                    previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState
                )
            }
            is WayfindingViewEvent.OnDestinationReached -> {
                // Arrival swaps in the event's session and switches to the Arrived layout, keeping
                // the route, source and index.
                currentState.copy(
                    routeSession = event.routeSession,
                    wayfindingViewLayoutState = WayfindingViewLayoutState.Arrived,
                    previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState
                )
            }
            is WayfindingViewEvent.CloseButtonTapped -> {
                // Clears the same data as HideWayfinding, but keeps the layout being closed as the
                // previous one.
                currentState.copy(
                    routeSession = null,
                    route = null,
                    currentSource = null,
                    currentStaticRouteIndex = null,
                    didArrive = false,
                    destinationFeature = null,
                    wayfindingViewLayoutState = WayfindingViewLayoutState.Hidden,
                    previousWayfindingViewLayoutState = currentState.wayfindingViewLayoutState
                )
            }
            is WayfindingViewEvent.Reset -> WayfindingViewState()
        }
    }
}
