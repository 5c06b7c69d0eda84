/*
 * Applies one map widget state to the fragment's views. It first sets the visibility of the
 * tracking-mode, exit and info buttons, based on whether the layout is a wayfinding or
 * wayfinding-setup one. It then branches on the current layout state to call fragment handlers and
 * to show or hide sheets and dialogs. In hybrid mode, live wayfinding states can be dismissed and
 * replaced by static wayfinding, by advertising a setup listener or a ready-to-route notifier.
 */
package com.brabevel.ui.map.views

import android.view.View
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.wayfinding.WayfindingRouteInitiator
import com.brabevel.core.wayfinding.session.RouteSessionAbortReason
import com.brabevel.ui.R
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewLayoutState

/**
 * Holds a single state snapshot and reads the fragment's bindings, config and collaborators only
 * when invoked. The result therefore depends on the fragment as it is at call time, not when this
 * object was built.
 */
internal class UpdateWidgetUiWithNewState(private val newState: MapWidgetState, private val fragment: PTRMapWidgetFragment) : () -> Unit {

    override fun invoke() {
        // The `!!` throws if the setup view model has no state value. Because of the short-circuit
        // `&&`, it is only reached for Wayfinding or StaticWayfindingSetup layouts.
        if ((newState.currentLayoutState is MapWidgetLayoutState.Wayfinding || newState.currentLayoutState is MapWidgetLayoutState.StaticWayfindingSetup) &&
            fragment.staticWayfindingSetupViewModel.state.value!!.layoutState !is StaticWayfindingSetupViewLayoutState.SelectFromMap
        ) {
            //Hide certain UI elements during wayfinding and static wayfinding setup, unless a point is being selected from the map
            fragment.mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.GONE
            fragment.mapWidgetBinding?.exitBtn?.visibility = View.GONE
            fragment.mapWidgetBinding?.infoButton?.visibility = View.GONE
        } else {
            // The tracking button is only made visible when both flags are set. Otherwise its
            // visibility is left untouched, so a GONE set during wayfinding stays in place.
            if (fragment.widgetConfig.isMapTrackingModeButtonEnabled && fragment.widgetConfig.isPositioningEnabled) {
                fragment.mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.VISIBLE

                //Re-trigger the map tracking button's initial state unless the previous layout state is base
                if (newState.previousLayoutState != MapWidgetLayoutState.Base) {
                    fragment.mapWidgetBinding?.mapTrackingModeChangeView?.triggerInitialState()
                }

            }
            // Unlike the tracking button, the exit and info buttons are explicitly set either way
            // in this branch.
            fragment.mapWidgetBinding?.exitBtn?.visibility = if (fragment.widgetConfig.isExitButtonEnabled) View.VISIBLE else View.GONE
            fragment.mapWidgetBinding?.infoButton?.visibility = if (fragment.isInfoButtonEnabled()) View.VISIBLE else View.GONE
        }

        when (newState.currentLayoutState) {
            is MapWidgetLayoutState.Base -> {
                fragment.handleMapWidgetBaseState(newState)
            }
            is MapWidgetLayoutState.StaticWayfindingSetup -> {
                // Entering setup hides the search, quick access POIs, POI details, route summary
                // and mark-my-car sheet.
                fragment.dismissToastMessagesForStaticWayfinding()
                fragment.searchFragment?.hide()
                fragment.mapFragment?.hideQuickAccessPois()
                fragment.mapWidgetBinding?.poiDetailsView?.hide()
                fragment.mapWidgetBinding?.routeSummaryView?.hide()
                fragment.mapWidgetBinding?.markMyCarSheet?.hide(false)
            }
            is MapWidgetLayoutState.StaticWayfinding -> {
                // When the popup flag is set, the dialog is shown before toasts are dismissed and
                // before the state handler runs.
                if ((newState.currentLayoutState as MapWidgetLayoutState.StaticWayfinding).shouldShowWayfindingStateChangePopup) {
                    fragment.showLiveDirectionLostDialog()
                }
                fragment.dismissToastMessagesForStaticWayfinding()
                fragment.handleMapWidgetStaticWayfindingState(newState.currentLayoutState)
            }
            is MapWidgetLayoutState.PoiDetails -> {
                fragment.handleMapWidgetPoiDetailsState(newState.currentLayoutState)
            }
            is MapWidgetLayoutState.RouteSummary -> {
                // Entering route summary cancels any route calculation still running in the POI
                // details view model.
                fragment.poiDetailsViewModel.cancelRouteCalculation()
                fragment.searchFragment?.hide()
            }
            is MapWidgetLayoutState.StaticWayfindingWithRoute -> {
                if ((newState.currentLayoutState as MapWidgetLayoutState.StaticWayfindingWithRoute).shouldShowWayfindingStateChangePopup) {
                    // The worker is removed as a listener before the session is aborted on the
                    // next step, so the abort happens without it attached.
                    fragment.mapFragment?.let { mapFragment ->
                        val worker = mapFragment.wayfindingWorker
                        if (worker != null) {
                            Plog.v("Removing listener for wayfinding progress")
                            mapFragment.currentRouteSession?.removeListener(worker)
                        }
                    }
                    // Passes the fragment's current progress and the switch-to-static reason to
                    // the abort.
                    fragment.mapFragment?.currentRouteSession?.abort(fragment.wayfindingProgress, RouteSessionAbortReason.SWITCH_TO_STATIC)
                    fragment.showLiveDirectionLostDialog()
                }
                fragment.dismissToastMessagesForStaticWayfinding()
                // The route from the state feeds both the analytics event, whose first argument is
                // null, and the handler.
                val staticRoute = newState.currentLayoutState.route

                //Start analytic event for route calculated from static wayfinding scenario
                Pointr.getPointr()?.analyticsManager?.addStaticWayfindingEvent(
                    null,
                    startLocation = newState.currentLayoutState.route.source,
                    destinationLocation = newState.currentLayoutState.destination,
                    route = staticRoute
                )
                fragment.handleMapWidgetStaticWayfindingWithRouteState(staticRoute)
            }
            is MapWidgetLayoutState.WayfindingWithRoute -> {
                if ((newState.currentLayoutState as MapWidgetLayoutState.WayfindingWithRoute).shouldShowWayfindingStateChangePopup) {
                    fragment.showLiveDirectionsAvailableDialog()
                }
                val liveRoute = newState.currentLayoutState.route

                // Each safe call can yield null: no site, no Pointr instance or no site
                // configuration. A null mode is not equal to 2, so it takes the dynamic branch.
                val wayfindingMode =
                    fragment.site?.identifier?.let { Pointr.getPointr()?.configurationManager?.getSiteConfiguration(it) }?.wayfindingConfiguration?.wayfindingMode
                //Any wayfinding mode other than hybrid (2) is handled as dynamic
                if (wayfindingMode != 2) {
                    Plog.v("wayfinding mode is DYNAMIC")
                    // The initiator is SWITCH_FROM_STATIC when the popup flag is set, and USER
                    // otherwise.
                    fragment.handleMapWidgetWayfindingWithRouteState(liveRoute, initiator = if (newState.currentLayoutState.shouldShowWayfindingStateChangePopup) WayfindingRouteInitiator.SWITCH_FROM_STATIC else WayfindingRouteInitiator.USER)
                } else { //Handle hybrid wayfinding mode
                    Plog.v("wayfinding mode is HYBRID")
                    val currentPosition =
                        fragment.pointr?.positioningManager?.currentCalculatedPosition

                    // A null position gives a null type, which is not INDOOR, so it leads to the
                    // static fallback.
                    val currentPositionType = currentPosition?.type

                    //If current position is an indoor position (has level)
                    if (currentPositionType == CalculatedPosition.PositionType.INDOOR) {
                        Plog.v("current position has a level. Showing route panel")
                        fragment.handleMapWidgetWayfindingWithRouteState(liveRoute, initiator = if (newState.currentLayoutState.shouldShowWayfindingStateChangePopup) WayfindingRouteInitiator.SWITCH_FROM_STATIC else WayfindingRouteInitiator.USER)
                    }
                    //Else we assume it's an outdoor position
                    else {
                        Plog.v("current position is not an indoor position. Dismissing wayfinding and switching to static")
                        //Dismiss wayfinding
                        fragment.coordinator?.onWayfindingDismissed()

                        //Initiate static wayfinding from the source of the current route

                        val destination = (newState.currentLayoutState.destination as? PTRFeature)
                        // If the destination is not a PTRFeature, or the route has no source,
                        // wayfinding is still dismissed but no static wayfinding is started.
                        val source = liveRoute.source

                        if (destination != null && source != null) {
                            // Builds a custom-named starting feature at the live route's source
                            // position. Its name is an empty string when the fragment has no
                            // context.
                            val staticWayfindingStartingPoint = PTRFeature(
                                name = fragment.context?.getString(R.string.custom_point)
                                    ?: "",
                                position = source.position,
                                geometry = source.position.geoPoint,
                            )
                            // The live route is handed to the static setup along with both
                            // endpoints.
                            fragment.advertise(
                                StaticWayfindingSetupListener(
                                    staticWayfindingStartingPoint,
                                    destination,
                                    liveRoute,
                                    null
                                )
                            )
                        }
                    }
                }
            }
            is MapWidgetLayoutState.Wayfinding -> {
                if ((newState.currentLayoutState as MapWidgetLayoutState.Wayfinding).shouldShowWayfindingStateChangePopup) {
                    fragment.showLiveDirectionsAvailableDialog()
                }

                val wayfindingMode =
                    fragment.site?.identifier?.let { Pointr.getPointr()?.configurationManager?.getSiteConfiguration(it) }?.wayfindingConfiguration?.wayfindingMode
                //Any wayfinding mode other than hybrid (2) is handled as dynamic
                if (wayfindingMode != 2) {
                    Plog.v("wayfinding mode is DYNAMIC")
                    fragment.handleMapWidgetWayfindingState(newState.currentLayoutState)
                } else {
                    // Unlike the route case above, which checks the position type from the
                    // positioning manager, this checks for a level on the location worker's last
                    // position.
                    val currentLevel =
                        fragment.mapFragment?.locationWorker?.lastCalculatedPosition?.position?.level

                    //If the last calculated position has a level, keep live wayfinding
                    if (currentLevel != null) {
                        fragment.handleMapWidgetWayfindingState(newState.currentLayoutState)
                    }
                    //Else dismiss wayfinding and switch to static wayfinding
                    else {
                        fragment.coordinator?.onWayfindingDismissed()

                        val destination = (newState.currentLayoutState.destination as? PTRFeature)
                        if (destination != null) {
                            // Only the destination is passed on, so the static setup starts from
                            // it alone.
                            fragment.advertise(ReadyToRouteNotifier(fragment, destination))
                        }
                    }
                }
            }
            is MapWidgetLayoutState.Info -> {
                // Pending route calculation is cancelled before the web page is shown.
                fragment.cancelRouteCalculation()
                fragment.showWebPage()
            }
            is MapWidgetLayoutState.Exited -> {
                // commitAllowingStateLoss lets the removal go through even after the fragment
                // manager has saved state, at the risk of that removal not being restored.
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            is MapWidgetLayoutState.MarkMyCarDetails -> {
                //If new layout is mark my car and previous wasn't
                if (newState.previousLayoutState != MapWidgetLayoutState.MarkMyCarDetails) {
                    fragment.searchFragment?.hide()
                    fragment.mapWidgetBinding?.wayfindingView?.hide()
                    val isRouteSummaryVisible =
                        fragment.mapWidgetBinding?.routeSummaryView?.isBottomSheetVisible()
                            ?: false
                    if (isRouteSummaryVisible) {
                        fragment.mapWidgetBinding?.routeSummaryView?.collapse()
                    }
                    fragment.advertise(WayfindingHiddenNotifier)
                    // Returns on first entry, so updateView only runs when the state stays
                    // MarkMyCarDetails.
                    return
                }
                fragment.mapWidgetBinding?.markMyCarSheet?.updateView()
            }
            else -> {}
        }
    }
}
