/*
 * Tracks the active RouteSession and mirrors its route and live direction into StateFlows for the
 * UI. updateWayfindingViewState moves the shared listener from the old session to the new one and
 * seeds both flows from the new session right away. After that, the listener keeps the flows
 * current as the session reports new calculations.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import androidx.lifecycle.ViewModel

import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class WayfindingViewModel: ViewModel() {
    private val _wayfindingViewState = MutableStateFlow(WayfindingViewState())
    val wayfindingViewState: StateFlow<WayfindingViewState> = _wayfindingViewState

    private val _route = MutableStateFlow<Route?>(null)
    val route: StateFlow<Route?> = _route

    private val _liveDirection = MutableStateFlow<LiveDirection?>(null)
    val liveDirection: StateFlow<LiveDirection?> = _liveDirection

    internal var currentRouteSession: RouteSession? = null

    fun updateWayfindingViewState(newState: WayfindingViewState) {
        // A state that carries a session makes it the active one. Detaching from the previous
        // session first stops its callbacks from overwriting the new session's route.
        if (newState.routeSession != null) {
            val session = currentRouteSession
            if (session != null) {
                session.removeListener(routeSessionListener)
            }

            // We remember the new session and set it as the active one
            currentRouteSession = newState.routeSession

            // The flows are seeded before the listener is attached, so they show the session's
            // current values without waiting for a callback.
            _route.value = currentRouteSession?.currentRoute

            _liveDirection.value = currentRouteSession?.liveDirection

            val obtainedSession = currentRouteSession
            if (obtainedSession != null) {
                obtainedSession.addListener(routeSessionListener)
            }
        } else {
            // Without a session, the listener is detached and the route is cleared, but
            // liveDirection keeps its last value.
            currentRouteSession?.removeListener(routeSessionListener)
            currentRouteSession = null
            _route.value = null
        }
        // update the state
        _wayfindingViewState.value = newState
    }

    /**
     * Each callback replaces the flow value with the session's latest result. The routeSession
     * argument is not compared with currentRouteSession.
     */
    val routeSessionListener = object : RouteSession.Listener {
        override fun onRouteSessionCalculatedRoute(routeSession: RouteSession, calculatedRoute: Route) {
            _route.value = calculatedRoute
        }

        override fun onRouteSessionCalculatedLiveDirection(
            routeSession: RouteSession,
            liveDirection: LiveDirection
        ) {
            _liveDirection.value = liveDirection
        }
    }
}
