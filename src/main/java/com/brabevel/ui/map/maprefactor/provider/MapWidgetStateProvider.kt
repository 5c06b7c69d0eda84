/*
 * Drives the map widget's screen flow as a state machine: nextState takes each MapWidgetEvent with
 * the state now shown and returns the next MapWidgetState, recording it in the inherited states
 * stack so that dismissals and wayfinding exits can step back to earlier layouts. Most branches
 * copy the current state, swap in a new layout, keep the old layout in previousLayoutState, clear
 * any error and then push the result. Other events trim or clear the stack: Mark My Car, arrival,
 * reset and POI selection. The dismiss and wayfinding-exit paths pop entries and reuse the layout
 * they uncover, and private handlers build the states that several events share.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.ui.map.maprefactor.model.MapWidgetEvent
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.util.extensions.mapWidgetStatePush
import com.brabevel.ui.util.extensions.safePeek
import com.brabevel.ui.util.extensions.safePop
import com.brabevel.ui.util.extensions.setAsWayfindingError

/**
 * The stack begins holding the base state, and where a peek finds nothing the dismiss and
 * wayfinding paths fall back to the base state or to a freshly built Base layout.
 */
internal class MapWidgetStateProvider : StateProvider<MapWidgetState, MapWidgetEvent>() {
    init {
        // Set initial state
        states.mapWidgetStatePush(MapWidgetState.baseState)
    }

    override fun nextState(event: MapWidgetEvent, currentState: MapWidgetState): MapWidgetState {
        // Only class simple names are logged here, so this line shows the kind of event and layout
        // but none of their data.
        Plog.v("MapWidgetStateProvider: nextState - event: ${event::class.java.simpleName}, currentState: ${currentState.currentLayoutState::class.java.simpleName}")
        val nextState = when (event) {

            is MapWidgetEvent.BlePositionAcquired -> {
                // A BLE fix replaces the top entry instead of adding one, so switching between
                // live and static wayfinding as the signal comes and goes does not grow the stack;
                // previousLayoutState comes from the entry now beneath it.
                states.safePop()
                val previousState = states.safePeek()?.currentLayoutState
                // The destination is cast safely to PTRFeature, so any other type yields a null
                // destination rather than an exception; true asks for the wayfinding state-change
                // popup, which every user-started wayfinding entry sets to false.
                val nextState = currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.WayfindingWithRoute(
                        event.route.destination as? PTRFeature,
                        true,
                        event.route
                    ),
                    previousLayoutState = previousState
                )
                states.push(nextState)
                nextState
            }

            is MapWidgetEvent.BlePositionLost -> {
                // Same in-place replacement as for an acquired position, but into the static
                // variant, keeping the route so wayfinding continues without a live position.
                states.safePop()
                val previousState = states.safePeek()?.currentLayoutState
                val nextState = currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.StaticWayfindingWithRoute(
                        event.route.destination as? PTRFeature,
                        true,
                        event.route
                    ),
                    previousLayoutState = previousState
                )
                states.push(nextState)
                nextState
            }

            is MapWidgetEvent.WayfindingDismissed -> {
                // Ignored unless the current layout is a Wayfinding; returning here leaves the
                // stack untouched and also skips the final log.
                if (currentState.currentLayoutState !is MapWidgetLayoutState.Wayfinding) return currentState
                // Pops the wayfinding entry, then skips at most one RouteSummary and then at most
                // one StaticWayfindingSetup beneath it, in that order. For example, with entries
                // Wayfinding, RouteSummary, PoiDetails from the top down, the first two are popped
                // and the result shows PoiDetails.
                states.safePop()
                var previousState: MapWidgetState = states.safePeek()
                    ?: MapWidgetState.baseState
                if (previousState.currentLayoutState is MapWidgetLayoutState.RouteSummary) {
                    states.safePop()
                    previousState = states.safePeek()
                        ?: MapWidgetState.baseState
                }
                if (previousState.currentLayoutState is MapWidgetLayoutState.StaticWayfindingSetup) {
                    states.safePop()
                    previousState = states.safePeek()
                        ?: MapWidgetState.baseState
                }
                // Only the layout comes from the uncovered entry; the selected level and other
                // fields of the current state carry over unchanged.
                currentState.copy(
                    currentLayoutState = previousState.currentLayoutState,
                    previousLayoutState = null,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.WayfindingFailed -> {
                // Same guard as a dismissal: a failure arriving outside a Wayfinding layout leaves
                // both the state and the stack as they are.
                if (currentState.currentLayoutState !is MapWidgetLayoutState.Wayfinding) return currentState
                states.safePop()
                val previousState = states.safePeek()
                    ?: MapWidgetState.baseState

                // When a RouteSummary sits under the failed wayfinding, both entries are popped
                // and the error is shown over the layout below them; this path returns without
                // pushing, so the stack's top is that lower entry.
                if (previousState.currentLayoutState is MapWidgetLayoutState.RouteSummary) {
                    states.safePop()
                    val previousToPreviousState = states.safePeek()
                        ?: MapWidgetState.baseState
                    return currentState.copy(
                        currentLayoutState = previousToPreviousState.currentLayoutState,
                        previousLayoutState = null,
                        error = PTRUIError(event.error.cause).apply {
                            setAsWayfindingError()
                            // The errorIntent records what to retry: static wayfinding keeps both
                            // the origin and the destination, while live wayfinding keeps only the
                            // destination.
                            errorIntent =
                                if (event.isStatic) ErrorIntent.STATIC_NAVIGATE(
                                    event.destination,
                                    event.from
                                ) else ErrorIntent.NAVIGATE(event.destination)
                        },
                        userInteractionOccurred = true
                    )
                }

                // With no RouteSummary beneath, the error is shown over the uncovered layout and
                // that state, error included, is pushed; unlike a dismissal, a
                // StaticWayfindingSetup entry is not skipped here.
                currentState.copy(
                    currentLayoutState = previousState.currentLayoutState,
                    previousLayoutState = null,
                    error = PTRUIError(event.error.cause).apply {
                        setAsWayfindingError()
                        errorIntent =
                            if (event.isStatic) ErrorIntent.STATIC_NAVIGATE(
                                event.destination,
                                event.from
                            ) else ErrorIntent.NAVIGATE(event.destination)
                    },
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.RouteCalculated -> {
                // Success needs both a route and no error; otherwise the layout stays as it is and
                // only an error is attached.
                if (event.route != null && event.error == null) {
                    currentState.copy(
                        currentLayoutState = if (event.isStatic) {
                            MapWidgetLayoutState.StaticWayfindingWithRoute(
                                event.destination as? PTRFeature,
                                false,
                                event.route
                            )
                        } else {
                            if (event.isForNavigation) {
                                MapWidgetLayoutState.WayfindingWithRoute(
                                    event.destination,
                                    false,
                                    event.route
                                )
                            } else {
                                // A RouteSummary needs a Poi, so for any other destination the
                                // event is dropped: the current state is returned without a push
                                // and without the final log.
                                val poi = when (event.destination) {
                                    is Poi -> event.destination
                                    else -> null
                                } ?: run {
                                    Plog.v("MapWidgetStateProvider: RouteCalculated - Destination is not a Poi, cannot show Route Summary.")
                                    return currentState
                                }
                                MapWidgetLayoutState.RouteSummary(
                                    event.route,
                                    poi
                                )
                            }
                        },
                        previousLayoutState = currentState.currentLayoutState,
                        error = null,
                        userInteractionOccurred = true
                    )
                } else {
                    // A missing route with no error still reports one, using CouldntCalculateRoute
                    // as the cause; the retry intent is always NAVIGATE, even for a static
                    // request.
                    val errorCause = event.error?.cause ?: ErrorCause.CouldntCalculateRoute
                    currentState.copy(
                        error = PTRUIError(errorCause).apply {
                            setAsWayfindingError()
                            errorIntent = ErrorIntent.NAVIGATE(
                                event.destination as? PTRFeature
                            )
                        }
                    )
                }.also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.ExitButtonTapped -> {
                // Exit leaves userInteractionOccurred as it was, unlike most other handlers, and
                // stacks on top so the exited layout stays recorded.
                handleExitButtonTapped(currentState).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.StaticWayfindingOnReadyCalculateRoute -> {
                // The setup layout holds the chosen origin and destination; a later wayfinding
                // dismissal pops past it so the user lands on the screen before setup.
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.StaticWayfindingSetup(
                        event.from,
                        event.to
                    ),
                    previousLayoutState = currentState.currentLayoutState,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.CarPinTapped -> handleMarkMyCarState(currentState).also {
                states.clear()
                states.mapWidgetStatePush(it)
            }

            is MapWidgetEvent.LevelSelected -> {
                // A level change keeps the layout but still pushes a new entry; a later dismiss
                // pops it and carries the chosen level onto the uncovered state.
                handleLevelSelected(event.level, currentState).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.MarkMyCarButtonTapped -> {
                handleMarkMyCarState(currentState).also {
                    states.clear()
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.MarkMyCarInvokedFromIntegration -> {
                handleMarkMyCarState(currentState).also {
                    states.clear()
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.OnMapPoiClicked -> {
                // A map tap starts a fresh history: the stack is emptied before the POI details
                // are pushed, and previousLayoutState is null.
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.PoiDetails(
                        poiDetailsModel = event.poiDetailsModel,
                        origin = PTRPoiEventOrigin.MapClick,
                        animationType = event.animationType,
                        isUserEvent = event.isUserEvent
                    ),
                    previousLayoutState = null,
                    error = null,
                    userInteractionOccurred = true
                )
                    .also {
                        states.removeAllElements()
                        states.mapWidgetStatePush(it)
                    }
            }

            is MapWidgetEvent.OnSearchPoiSelected -> {
                // Unlike a map tap, a search selection keeps older entries except every
                // RouteSummary and Wayfinding, which are removed wherever they sit, and it names
                // Base as previousLayoutState.
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.PoiDetails(
                        poiDetailsModel = event.poiDetailsModel,
                        origin = event.ptrPoiEventOrigin,
                        animationType = event.animationType,
                        isUserEvent = event.isUserEvent
                    ),
                    previousLayoutState = MapWidgetLayoutState.Base,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.removeIf {
                        it.currentLayoutState is MapWidgetLayoutState.RouteSummary
                    }
                    states.removeIf {
                        it.currentLayoutState is MapWidgetLayoutState.Wayfinding
                    }
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.OnStaticWayfindingRequested -> {
                // Wayfinding requests stack on top of the requesting layout, which is what
                // WayfindingDismissed and WayfindingFailed later pop back to.
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.StaticWayfinding(
                        destination = event.destination,
                        shouldShowWayfindingStateChangePopup = false,
                        from = event.from
                    ),
                    previousLayoutState = currentState.currentLayoutState,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.OnWayfindingRequested -> {
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.Wayfinding(event.destination, shouldShowWayfindingStateChangePopup = false),
                    previousLayoutState = currentState.currentLayoutState,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.OnRouteSummaryNavigateButtonTapped -> {
                // Navigation reuses the summary's route, and the summary stays beneath it, so a
                // later dismissal or failure pops both entries together.
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.WayfindingWithRoute(
                        destination = event.destination,
                        shouldShowWayfindingStateChangePopup = false,
                        route = event.route
                    ),
                    previousLayoutState = currentState.currentLayoutState,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.ShowPoiDetails -> {
                // Same stack pruning as a search selection, but previousLayoutState is null.
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.PoiDetails(
                        poiDetailsModel = event.poiDetailsModel,
                        origin = event.ptrPoiEventOrigin,
                        animationType = event.animationType,
                        isUserEvent = event.isUserEvent
                    ),
                    previousLayoutState = null,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.removeIf {
                        it.currentLayoutState is MapWidgetLayoutState.RouteSummary
                    }
                    states.removeIf {
                        it.currentLayoutState is MapWidgetLayoutState.Wayfinding
                    }
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.ShowRouteSummary -> {
                currentState.copy(
                    currentLayoutState = MapWidgetLayoutState.RouteSummary(event.route, event.poi),
                    previousLayoutState = currentState.currentLayoutState,
                    error = null,
                    userInteractionOccurred = true
                ).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.InfoButtonTapped -> {
                // The info screen stacks over the current layout, so a dismissal pops it and
                // returns there.
                handleInfoButtonTapped(currentState).also {
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.Arrived -> {
                // Arrival ends the flow: the history is cleared and only the base state remains.
                handleArrived().also {
                    states.clear()
                    states.mapWidgetStatePush(it)
                }
            }

            is MapWidgetEvent.Dismissed -> {
                // The dismiss handler manages the stack itself, so no push follows here.
                handleDismiss()
            }

            is MapWidgetEvent.Reset -> {
                // Reset clears the stack and starts over from the base state, just as arrival
                // does.
                states.clear()
                MapWidgetState.baseState.also {
                    states.mapWidgetStatePush(it)
                }
            }
        }
        val logCurrentLayoutState = nextState.currentLayoutState
        // Read after each branch's own stack edits, so this logs the stack size that the next
        // event will start from.
        val logStateSize = states.size
        val logPreviousLayoutState = nextState.previousLayoutState
        Plog.v("MapWidgetStateProvider: New state: $logCurrentLayoutState - size: $logStateSize - previousState: $logPreviousLayoutState")
        return nextState
    }

    /**
     * The info layout keeps the layout it covers as previousLayoutState and marks the change as a
     * user interaction.
     */
    private fun handleInfoButtonTapped(currentState: MapWidgetState) = currentState.copy(
        currentLayoutState = MapWidgetLayoutState.Info,
        previousLayoutState = currentState.currentLayoutState,
        error = null,
        userInteractionOccurred = true
    )

    /**
     * Exited keeps the layout it replaced as previousLayoutState and clears any error.
     */
    private fun handleExitButtonTapped(currentState: MapWidgetState): MapWidgetState {
        val currentLayoutState = currentState.currentLayoutState
        return currentState.copy(
            currentLayoutState = MapWidgetLayoutState.Exited,
            previousLayoutState = currentLayoutState,
            error = null
        )
    }

    /**
     * Pops the shown entry and reveals the one beneath, naming the dismissed layout as
     * previousLayoutState and carrying its selected level across. With entries Info, PoiDetails,
     * Base from the top down, Info is popped and PoiDetails is shown, staying on top. When the
     * stack is left empty, a Base state with userInteractionOccurred true is built instead.
     */
    private fun handleDismiss(): MapWidgetState {
        val oldState = states.safePop()
        val logOldState = oldState?.currentLayoutState
        val logStateSize = states.size
        Plog.v("MapWidgetStateProvider: Dismissing current state: $logOldState - state size after: $logStateSize")
        val state = states.safePeek()?.let {
            it.copy(
                previousLayoutState = oldState?.currentLayoutState,
                error = null,
                selectedLevel = oldState?.selectedLevel
            )
        }
            ?: MapWidgetState(
                currentLayoutState = MapWidgetLayoutState.Base,
                previousLayoutState = null,
                selectedLevel = oldState?.selectedLevel,
                error = null,
                userInteractionOccurred = true
            )
        // Reaching Base resets the stack to that single state, so repeated dismissals at Base keep
        // one entry rather than draining the stack.
        if (state.currentLayoutState == MapWidgetLayoutState.Base) {
            states.clear()
            states.mapWidgetStatePush(state)
        }
        val logLastState = state.currentLayoutState
        val logLastStateSize = states.size
        Plog.v("MapWidgetStateProvider: New state after dismiss: $logLastState - state size: $logLastStateSize")
        return state.copy(
            error = null
        )
    }

    /**
     * Handles the state of the "Mark My Car" feature.
     *
     * @param currentState The current state of the map widget.
     * @return The updated state with the "Mark My Car" details layout.
     */
    private fun handleMarkMyCarState(currentState: MapWidgetState): MapWidgetState = currentState.copy(
        currentLayoutState = MapWidgetLayoutState.MarkMyCarDetails,
        previousLayoutState = null,
        error = null,
        userInteractionOccurred = true
    )

    /**
     * Handles the level selection within the map widget.
     *
     * @param level The selected level to be displayed.
     * @param currentState The current state of the map widget.
     * @return The updated state with the selected level and the previous layout state.
     */
    private fun handleLevelSelected(level: Level?, currentState: MapWidgetState): MapWidgetState =
        currentState.copy(
            selectedLevel = level,
            previousLayoutState = currentState.currentLayoutState,
            error = null,
            userInteractionOccurred = true
        )

    /**
     * Nothing from the current state carries over on arrival, the selected level included.
     */
    private fun handleArrived(): MapWidgetState = MapWidgetState.baseState
}
