/*
 * Holds the route summary layout state in a StateFlow, and exposes the route's steps, destination
 * POI and route as LiveData. initializeRoute fills the LiveData from a Route, and clearRoute hides
 * the summary.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewLayoutState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState
import com.brabevel.ui.map.viewmodels.route.RouteStepItemViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RouteSummaryRefactoredViewModel : BaseViewModel() {

    // Route Summary State
    private val _routeSummaryState = MutableStateFlow(RouteSummaryViewState())
    internal val routeSummaryState: StateFlow<RouteSummaryViewState> = _routeSummaryState

    // LiveData for Route Summary
    private val _steps = MutableLiveData<List<RouteStepItemViewModel>?>()
    val steps: LiveData<List<RouteStepItemViewModel>?> = _steps
    private val _poi = MutableLiveData<Poi?>()
    val poi: LiveData<Poi?> = _poi
    private val _route = MutableLiveData<Route?>()
    val route: LiveData<Route?> = _route

    fun clearRoute() {
        cancelRouteCalculation()
        
        val currentState = _routeSummaryState.value
        // The positional copy replaces the first three constructor properties, setting the layout
        // to Hidden and the next two to null, while any later fields keep their current values.
        _routeSummaryState.value = currentState.copy(RouteSummaryViewLayoutState.Hidden, null, null)
    }

    fun initializeRoute(route: Route, positionAware: PositionAware?, context: Context) {
        // Populate steps from route
        val newSteps = route.directions.map { RouteStepItemViewModel(it, context) }
        // The destination POI comes from positionAware when one is given, otherwise from the
        // route's own destination.
        val newPoi = Poi.fromLocationAware(positionAware ?: route.destination)

        // postValue lets this run off the main thread, but values are delivered later on the main
        // thread. Observers may therefore see steps, poi and route arrive separately, and only the
        // last of rapid repeated posts is delivered.
        _steps.postValue(newSteps)
        _poi.postValue(newPoi)
        _route.postValue(route)
    }

    // Route Summary State Management
    internal fun updateRouteSummaryState(newState: RouteSummaryViewState) {
        _routeSummaryState.value = newState
    }
}
