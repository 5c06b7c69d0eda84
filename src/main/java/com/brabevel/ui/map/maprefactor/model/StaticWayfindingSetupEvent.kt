/*
 * Defines the closed set of events for setting up static wayfinding, covering route requests,
 * choosing a start point, picking from the map, completion and dismissal. Because the class is
 * sealed, a `when` over these events can be exhaustive without an else branch.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

internal sealed class StaticWayfindingSetupEvent {
    data class RouteSetUpRequested(val to: PTRFeature) : StaticWayfindingSetupEvent()
    data object RouteSetUpDismissRequested : StaticWayfindingSetupEvent()
    /**
     * Only the destination is required here; the start may be left null.
     */
    data class Show(val from: PTRFeature? = null, val to: PTRFeature) : StaticWayfindingSetupEvent()
    data object StartPointClicked : StaticWayfindingSetupEvent()
    data class StartPointSelected(val from: PTRFeature) : StaticWayfindingSetupEvent()
    data object Reset : StaticWayfindingSetupEvent()
    /**
     * Both route and error are nullable, so receiving this event does not by itself guarantee that
     * a route exists.
     */
    data class Completed(val from: PTRFeature, val to: PTRFeature, val route: Route?, val error: PTRBaseError? = null) : StaticWayfindingSetupEvent()
    data object Dismiss : StaticWayfindingSetupEvent()
    data object Clear : StaticWayfindingSetupEvent()
    data class PinMapPositionValidationChanged(val isValid: Boolean) : StaticWayfindingSetupEvent()
    data class SelectFromMapRequested(val searchText: String? = null) : StaticWayfindingSetupEvent()
    data object SelectFromMapDismissRequested : StaticWayfindingSetupEvent()
    data object Continue : StaticWayfindingSetupEvent()
}
