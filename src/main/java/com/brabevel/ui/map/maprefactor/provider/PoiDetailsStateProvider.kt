/*
 * Maps each POI details event and the current POI details view state to the next state. The event
 * picks the new layout state, and most branches save the outgoing layout in previousLayoutState.
 * When a route calculation finishes, the provider reads the site's wayfinding mode from the Pointr
 * configuration and checks the error cause. It then either restores that saved layout or hides the
 * panel. Reset is the only branch that discards every field, including the remembered layout.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.map.maprefactor.model.PoiDetailsEvent
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState
import com.brabevel.ui.map.models.PTRMapWayfindingMode

/**
 * Provides state transitions for POI details.
 */
internal class PoiDetailsStateProvider: StateProvider<PoiDetailsViewState, PoiDetailsEvent>() {

    /**
     * Pure transition with no stored state: it returns a copy of currentState, or a fresh default
     * state, so callers must feed each result back in as the next currentState for
     * previousLayoutState to stay meaningful.
     */
    override fun nextState(
        event: PoiDetailsEvent,
        currentState: PoiDetailsViewState
    ): PoiDetailsViewState {
        Plog.v("PTRMapWidgetFragment - PoiDetailsStateProvider - nextState - event: $event, currentState: $currentState")
        return when (event) {
            is PoiDetailsEvent.ShowPoiDetails -> {
                // A new POI replaces the model and origin and always starts from the Base layout,
                // whatever layout was showing before.
                currentState.copy(
                    poiDetailsModel = event.poiDetailsModel,
                    origin = event.origin,
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = PoiDetailsViewLayoutState.Base
                )
            }
            is PoiDetailsEvent.Dismissed -> {
                // Dismissing clears the model but keeps origin, and records the layout that was
                // visible so CalculationDone could still fall back to it.
                currentState.copy(
                    poiDetailsModel = null,
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = PoiDetailsViewLayoutState.Hidden
                )
            }
            is PoiDetailsEvent.TakeMeThereTapped -> {
                currentState.copy(
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = PoiDetailsViewLayoutState.Navigating
                )
            }
            is PoiDetailsEvent.DirectionsTapped -> {
                currentState.copy(
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = PoiDetailsViewLayoutState.Loading
                )
            }
            is PoiDetailsEvent.Expanded -> {
                currentState.copy(
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = PoiDetailsViewLayoutState.Expanded
                )
            }
            is PoiDetailsEvent.Collapsed -> {
                currentState.copy(
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = PoiDetailsViewLayoutState.Collapsed
                )
            }
            is PoiDetailsEvent.Reset -> {
                // Reset returns a default-constructed state, so both layout fields and the origin
                // are lost, not just hidden.
                PoiDetailsViewState()
            }
            is PoiDetailsEvent.CalculationDone -> {
                // Any null link in the chain, such as no Pointr instance or no configuration for
                // the site, leaves wayfindingMode null, which only affects the NoIndoorPosition
                // test below.
                val wayfindingMode = Pointr.getPointr()
                    ?.configurationManager?.getSiteConfiguration(event.poiSiteIdentifier)
                    ?.wayfindingConfiguration?.wayfindingMode
                Plog.v("Wayfinding mode: ${PTRMapWayfindingMode.toString(wayfindingMode)}")
                Plog.w("wayfinding error: ${event.error} - cause: ${event.error?.cause}")
                // As written, this is true only when an error exists and its cause is none of the
                // five excluded causes and not CouldntCalculateRoute. For example, cause
                // NoIndoorPosition gives true, and cause CouldntCalculateRoute or
                // LocationPermissionsNotGranted gives false.
                val willSwitchToStatic = event.error != null &&
                        event.error?.cause != ErrorCause.LocationServicesNotEnabled &&
                        event.error?.cause != ErrorCause.LocationPermissionsNotGranted &&
                        event.error?.cause != ErrorCause.BluetoothNotEnabled &&
                        event.error?.cause != ErrorCause.BluetoothPermissionsNotGranted &&
                        event.error?.cause != ErrorCause.PathManagerNotReady &&
                        (event.error?.cause == ErrorCause.WayFindingOnlyWorksOnSite ||
                                (event.error?.cause == ErrorCause.NoIndoorPosition && wayfindingMode != null && wayfindingMode == 2) ||
                                event.error?.cause != ErrorCause.CouldntCalculateRoute)
                Plog.v("Will switch to static: $willSwitchToStatic")
                // A non-null error with willSwitchToStatic false restores the layout saved before
                // the calculation started, such as Base after DirectionsTapped. A null error or a
                // switch to static hides the panel.
                val targetLayoutState = if (event.error != null && !willSwitchToStatic) {
                    currentState.previousLayoutState
                } else {
                    PoiDetailsViewLayoutState.Hidden
                }
                currentState.copy(
                    previousLayoutState = currentState.poiDetailLayoutState,
                    poiDetailLayoutState = targetLayoutState
                )
            }
        }
    }
}
