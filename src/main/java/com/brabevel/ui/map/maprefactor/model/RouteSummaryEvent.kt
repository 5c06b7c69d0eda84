/*
 * Events for the route summary view. Two carry data: a finished calculation with an optional
 * error, or a route paired with its POI. The rest are bare signals.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

internal sealed class RouteSummaryEvent {
    /**
     * The error is nullable, so a calculation can be reported with no error attached.
     */
    data class CalculationDone(val error: PTRBaseError?) : RouteSummaryEvent()
    data class ShowRouteSummary(val route: Route, val poi: Poi) : RouteSummaryEvent()

    data object Expanded : RouteSummaryEvent()
    data object NavigateRequested : RouteSummaryEvent()
    data object Collapsed : RouteSummaryEvent()
    data object Reset : RouteSummaryEvent()
    data object Dismissed : RouteSummaryEvent()
}
