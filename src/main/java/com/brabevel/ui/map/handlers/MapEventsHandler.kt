/*
 * Receives map callbacks from a PTRMapFragment and turns them into actions on the owning map
 * widget, which it holds only weakly. The main work is focused-site detection: once the fragment's
 * ready-task handler runs it, the handler decides whether sites and buildings can stay as they
 * are, or picks a building and level to show from the detected buildings. It also owns one
 * return-to-campus toast, created when no building or site is in view and cleared when a site is
 * detected, tracking finds a site, or the toast's own closure runs. Gesture callbacks forward to
 * the widget's coordinator and set userInteractionOccurred. Map taps cancel navigation and route
 * calculation through cancelSelections, which waits on the widget's end-of-loading task handler.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.mapWidgetLocation
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewLayoutState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.MapEventsListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference

/**
 * Implements MapEventsListener for a single map widget, and does all of its widget work through
 * the weak reference below.
 */
class MapEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : MapEventsListener {

    /**
     * The weak reference lets the fragment be collected while this handler still exists; each use
     * calls get() and skips the widget work when it returns null.
     */
    private val mapWidget: WeakReference<PTRMapWidgetFragment> = WeakReference(mapWidgetFragment)
    /**
     * Non-null while a return-to-campus toast is queued or shown, so at most one is tracked; a new
     * one is only created when this is null.
     */
    private var returnToCampusToastMessageModel: ToastMessageModel? = null

    override fun mapDidChangeLevel(mapFragment: PTRMapFragment, level: Level, shouldZoomToLevel: Boolean) {
        // The location worker is told about the level change before the fragment applies the new
        // level.
        mapFragment.locationWorker?.onHandleMapLevelChange()

        mapFragment.handleLevelChange(level)
    }

    override fun mapDidChangeRegion(mapFragment: PTRMapFragment, animated: Boolean) {
        // not implemented
    }

    override fun mapDidChangeTrackingMode(mapFragment: PTRMapFragment,
                                          previousTrackingMode: MapTrackingMode,
                                          newTrackingMode: MapTrackingMode
    ) {
        // Once tracking is on and the last calculated position lies on a site, the user is on
        // campus, so any return-to-campus toast is dismissed.
        mapFragment.locationWorker?.onHandleMapTrackingModeChange()

        if (mapFragment.trackingModeWorker?.isTracking() == true) {
            mapFragment.locationWorker?.lastCalculatedPosition?.site?.let {
                hideReturnToCampusToast(mapFragment)
            }
        }

    }

    override fun mapDidDetectFocusedSite(mapFragment: PTRMapFragment, site: Site?, buildings: List<Building>) {

        // A non-null result means no building was detected and is logged as a warning; the
        // no-tracking toast is refreshed after every detection either way.
        handleFocusedSiteDetection(mapFragment, site, buildings){ result ->
            result?.let {
                Plog.w(it)
            }

            val currentSite = mapFragment.locationWorker?.lastCalculatedPosition?.site
            mapWidget.get()?.positionUpdatesEventsHandler?.handleAlwaysNoTrackingModeToastMessage(
                mapFragment.locationWorker?.lastCalculatedPosition
            )

            if (returnToCampusToastMessageModel == null) {
                return@handleFocusedSiteDetection
            }

            // The toast is hidden only if the focused site equals the site of the last fix and
            // buildings were found; with result "No building detected" it stays up even on the
            // same site.
            if (site != null && currentSite != null && site == currentSite && result == null) {
                hideReturnToCampusToast(mapFragment)
            }
        }

    }

    private fun handleFocusedSiteDetection(
        mapFragment: PTRMapFragment,
        site: Site?,
        detectedBuildings: List<Building>,
        callback: (String?) ->Unit
    ) {
        // Detection runs through the fragment's ready-task handler, so the callback may fire later
        // than this call returns.
        mapFragment.fragmentReadyTaskHandler.handle {
            internallyHandleFocusedSiteDetection(mapFragment, site, detectedBuildings, callback)
        }
    }

    private fun internallyHandleFocusedSiteDetection(
        mapFragment: PTRMapFragment,
        site: Site?,
        detectedBuildings: List<Building>,
        callback: (String?) ->Unit
    ) {
        val hasSite = site != null
        val isTracking = mapFragment.trackingModeWorker?.isTracking() ?: false
        val hasRoute = mapFragment.currentRouteSession != null || mapFragment.currentRoute != null
        // Without the widget there is nothing to update, so detection stops here and the callback
        // is never invoked.
        val widget = mapWidget.get() ?: return // just making sure that it exists
        val viewModel = widget.wayfindingViewModel
        val staticViewModel = widget.staticWayfindingSetupViewModel
        val currentWayfindingSource = viewModel.wayfindingViewState.value.currentSource
        // A source position with a level means the wayfinding source is already fixed to a floor.
        val hasLevel = currentWayfindingSource?.position?.level != null // check if current source has a level
        val trackedSite: Site?
        val trackedSiteIsTheCurrentSite: Boolean
        val trackedSiteLevel: Level?
        when {
            // not tracking or no site given
            !(isTracking && hasSite) -> {
                trackedSite = null
                trackedSiteIsTheCurrentSite = false
                trackedSiteLevel = null
            }
            // check if the tracked site is the current site
            mapFragment.site == site -> {
                trackedSite = site
                trackedSiteIsTheCurrentSite = true
                // This is null while there is no calculated position, which keeps
                // isExactlyOnTrackedTrackingSite false.
                trackedSiteLevel = mapFragment.locationWorker?.lastCalculatedPosition?.level
            }
            else -> {
                trackedSite = site
                trackedSiteIsTheCurrentSite = false
                trackedSiteLevel = null
            }
        }

        val shouldShowSelectFromMapBuildingBottomSheetView = (staticViewModel.state.value.layoutState
                == StaticWayfindingSetupViewLayoutState.SelectFromMap)

        // Building filtering applies when the source has no level, nothing is highlighted (or the
        // select-from-map layout is up), and search is not showing a visible category list; a
        // missing search fragment counts as allowing it.
        val shouldHandlesDestinationFilteringBuildingProcess = !hasLevel
                && (mapFragment.highlightedFeatures.isEmpty() || shouldShowSelectFromMapBuildingBottomSheetView)
                && (widget.searchFragment?.run {
                    // check if a category list is shown
                    if (layoutState == PTRSearchLayoutState.Category) {
                        // only when the category list is not visible
                        !this.isVisible
                    } else {
                        true
                    }
                } ?: true)



        val isExactlyOnTrackedTrackingSite = trackedSite != null
                && trackedSiteIsTheCurrentSite
                && trackedSiteLevel != null
        // Example: not tracking, source without a level, one highlighted feature. Filtering is
        // false, so the result is !hasRoute: with no route, detection ends here; with an active
        // route it goes on to pick a building. If filtering is true, it always goes on.
        val shouldShowSitesAndBuildings = when {
            isExactlyOnTrackedTrackingSite -> true
            hasLevel -> true
            !shouldHandlesDestinationFilteringBuildingProcess -> {
                !hasRoute
            }
            else -> // building filtering mode
                false
        }

        if (shouldShowSitesAndBuildings) {
            Plog.i("Site detection is not required")
            // Clearing the visible buildings and reporting a null result tells
            // mapDidDetectFocusedSite that detection succeeded.
            mapFragment.mapEventsWorker?.currentVisibleBuildings = emptyList()
            callback.invoke(null)
            return // no need for any manipulations
        }

        // Any detected site hides the toast, even if no building is detected below.
        if (hasSite) {
            Plog.v("a valid site is visible dismissing return to campus toast message")
            hideReturnToCampusToast(mapFragment)
        }

        // Read now, before the asynchronous show below, and used as the return target of a new
        // toast.
        val searchSite: Site? = mapWidget.get()?.searchFragment?.searchSite

        if (detectedBuildings.isEmpty()) {
            Plog.v("No buildings detected")
            val worker = mapFragment.mapDataWorker
            if (worker != null) {
                // The level is cleared first and the site is shown only in the completion of that
                // call; the callback below is invoked right away and does not wait for it.
                worker.show(level = null) complete@ {
                    worker.show(site)

                    if (site != null) {
                        Plog.v("Showing site")
                    } else {
                        Plog.v("No site detected")

                        val isSelectFromMapViewVisible =
                            worker.mapWidget.get()?.mapWidgetBinding?.selectFromMapSheet?.isSheetVisible() ?: false
                        // While the select-from-map sheet is visible, no toast is queued and any
                        // existing one is removed.
                        if (isSelectFromMapViewVisible) {
                            Plog.v("SelectFromMapView is visible, skipping return to campus toast")
                            hideReturnToCampusToast(mapFragment)
                        } else if (searchSite != null
                            && returnToCampusToastMessageModel == null
                        ) {
                            Plog.v("Queueing return to campus toast message")

                            // The closure resets the field when the toast model invokes it, so a
                            // later detection can queue a fresh toast.
                            returnToCampusToastMessageModel = ToastMessageModel.createReturnToCampusToastMessageModel(
                                mapFragment,
                                searchSite
                            ) {
                                // clear the stored toast model
                                returnToCampusToastMessageModel = null
                            }

                            mapFragment.mapWidget?.let {
                                // The force unwrap relies on the field having been assigned just
                                // above.
                                it.get()?.queueToastMessageModel(returnToCampusToastMessageModel!!)
                            }
                        }
                    }
                }
            }

            callback.invoke("No building detected")
            return // all good.
        }

        // lastResortBuilding: building shown by the map data worker -> building selected by the user
        val lastResortBuilding = mapFragment.mapDataWorker?.building
            ?: mapWidget.get()?.userSelectedBuilding

        if (lastResortBuilding == null) {
            handleFocusedBuildings(mapFragment, site, detectedBuildings)
            callback.invoke(null)
            return // all good.
        }

        // If the building already shown is among the detected ones, it is kept instead of
        // switching to a different building.
        val matchingBuilding = detectedBuildings.find {
            it == lastResortBuilding
        }

        if (matchingBuilding == null) {
            handleFocusedBuildings(mapFragment, site, detectedBuildings)
            callback.invoke(null)
            return // all good.
        }

        handleFocusedBuilding(mapFragment, site, matchingBuilding)
        callback.invoke(null)
    }

    /**
     * Does nothing when the building is already shown. Otherwise the level with the same index as
     * the current one is kept; failing that, the last fix's level if the fix is in this building,
     * else the building's default level. Example: level index 2 shown, and the new building has an
     * index 2, so that level is used.
     */
    private fun handleFocusedBuilding(mapFragment: PTRMapFragment, site: Site?, building: Building) {
        // maintain the level if possible
        if (mapFragment.mapDataWorker?.building != building) {
            val lastLevel = mapFragment.locationWorker?.lastCalculatedPosition

            val maintainedLevel = building.levels.find {
                it.index == mapFragment.mapDataWorker?.level?.index
            }
            val levelToShow = maintainedLevel ?: when (building.identifier) {
                lastLevel?.building?.identifier -> {
                    lastLevel?.level
                }
                else -> {
                    building.defaultLevel
                }
            }

            mapFragment.mapDataWorker?.show(
                levelToShow,
                shouldZoomLevel = false,
                animationType = PTRMapAnimationType.none,
                shouldFocusLevel = false
            )

            // If no level could be chosen, the site is shown instead so the map is not left
            // without content.
            if (levelToShow == null && site != null) {
                mapFragment.mapDataWorker?.showSite(site, false)
            }
        }
    }

    /**
     * Callers pass a non-empty list, since empty detections return earlier, so first() below
     * cannot throw.
     */
    private fun handleFocusedBuildings(mapFragment: PTRMapFragment, site: Site?, buildings: List<Building>) {

        val lastCalculatedPosition = mapFragment.locationWorker?.lastCalculatedPosition
        val matchingBuilding = buildings.firstOrNull {
            it.identifier == lastCalculatedPosition?.building?.identifier
        }

        // The building holding the user's last fix wins; otherwise the first detected one is used.
        val buildingToShow = matchingBuilding ?: buildings.first()

        handleFocusedBuilding(mapFragment, site, buildingToShow)
    }
    override fun mapDidDetectVisibleSites(mapFragment: PTRMapFragment, sites: List<Site>, buildings: List<Building>) {
        // not implemented
    }

    override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
        // not implemented
    }

    override fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {
        // Only advertised listeners that are MapWidgetEventsListener receive the failure; others
        // are skipped.
        mapWidget.get()?.advertise {
            (it as? MapWidgetEventsListener)?.onFailure(ptrError)
        }
    }

    override fun mapDidReceiveFling(mapFragment: PTRMapFragment) {
        mapWidget.get()?.let {
            // Fling, rotate, scroll and zoom each mark userInteractionOccurred after notifying the
            // coordinator.
            it.coordinator?.mapDidReceiveFling()
            it.userInteractionOccurred = true
        }
    }

    override fun mapDidReceiveTap(mapFragment: PTRMapFragment, tappedLocation: CalculatedPosition) {
        val point = GeoPoint(tappedLocation.position.lat, tappedLocation.position.lon)
        // The feature is built only for the log line; the tap itself just cancels selections.
        val location = PTRFeature(
            name = "Tapped Location",
            typeCode = "tapped-location",
            geometry = point,
            position = tappedLocation
        )
        Plog.v("Tapped on map location: $location")

        cancelSelections()
    }

    override fun mapDidReceiveTapOnBuilding(mapFragment: PTRMapFragment, building: Building) {
        Plog.v("Tapped on map location: ${building.mapWidgetLocation}")
    }

    override fun mapDidReceiveTapOnFeature(mapFragment: PTRMapFragment, ptrFeature: PTRFeature) {
        Plog.v("Tapped on map location: ${ptrFeature.mapWidgetLocation}")

        // Selections are cancelled before the coordinator is told about the feature tap.
        cancelSelections()

        val widget = mapWidget.get() ?: return
        widget.coordinator?.mapDidReceiveTapOnFeature(ptrFeature)
    }

    override fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {
        Plog.v("Tapped on map location: ${poi.mapWidgetLocation}")

        val widget = mapWidget.get() ?: return

        Plog.v("Canceling navigation")
        // Unlike cancelSelections, these calls run at once rather than through the end-of-loading
        // handler.
        widget.cancelNavigation()
        Plog.v("Canceling route calculation")
        widget.cancelRouteCalculation()
        widget.coordinator?.mapDidReceiveTapOnPoi(poi)
        Plog.v("Showing poi detail view for poi: ${poi.identifier}")

        // The analytics event is recorded only when a Pointr instance and its analytics manager
        // exist.
        Pointr.getPointr()?.apply {
            this.analyticsManager?.addPoiInteractionEvent(
                poi,
                PTRPoiInteractionEventAction.Selected,
                PTRPoiEventOrigin.MapClick
            )
        }

        widget.coordinator?.onMapPoiClick(poi, PTRMapAnimationType.standard)
    }

    override fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) {
        Plog.v("Tapped on map location: ${site.mapWidgetLocation}")
    }

    override fun mapDidRotate(mapFragment: PTRMapFragment, rotationalDirection: Double) {
        mapWidget.get()?.let {
            it.coordinator?.mapDidRotate(rotationalDirection)
            it.userInteractionOccurred = true
        }
    }

    override fun mapDidScrollTo(mapFragment: PTRMapFragment, bounds: PTRMapViewBounds) {
        mapWidget.get()?.let {
            it.coordinator?.mapDidScrollTo(bounds)
            it.userInteractionOccurred = true
        }
    }

    override fun mapDidStartLoading(mapFragment: PTRMapFragment) {
        // not implemented
    }

    override fun mapDidUpdateStyle(mapFragment: PTRMapFragment) {
        // A style update can drop the drawn route, so the current route is passed to the
        // wayfinding worker again once the ready-task handler runs.
        mapFragment.fragmentReadyTaskHandler.handle {
            mapFragment.currentRoute?.let {
                mapFragment.wayfindingWorker?.setRoute(it)
            }
        }
    }

    override fun mapDidZoom(mapFragment: PTRMapFragment, zoomValue: Double) {
        // Read before mapFragment.handleZoomChange runs, so the coordinator sees the outline zoom
        // level as it stood before this zoom was handled.
        val oldZoom = mapFragment.buildingOutlineZoomLevel

        mapWidget.get()?.let {
            it.coordinator?.onMapDidZoom(zoomValue, oldZoom)
            it.userInteractionOccurred = true
        }

        PTRCameraManager.handleZoomChange()

        mapFragment.handleZoomChange(zoomValue)
    }

    override fun onMapDidReceiveTapOnCar(mapFragment: PTRMapFragment, ptrFeature: PTRFeature) {
        Plog.v("Tapped on map location: ${ptrFeature.mapWidgetLocation}")

        // Selections are cancelled even when the checks below then ignore the tap.
        cancelSelections()

        // only proceed tap handling on the car if no navigation session is active
        val searchLayoutState = mapWidget.get()?.searchFragment?.layoutState
        val isNavigationSessionActive = mapWidget.get()?.isNavigating == true
        val isCalculatingNavigation = mapWidget.get()?.isCalculatingNavigation?.get() == true
        if (isNavigationSessionActive || isCalculatingNavigation) {
            Plog.v("ignoring car-feature tap : route session active")
            return
        }

        // only handle the tap in the base search layout state
        if (searchLayoutState != PTRSearchLayoutState.Base) {
            Plog.v("ignoring car-feature tap : invalid search state")
            return
        }


        // Highlights are cleared only for a tap that is handled, right before the coordinator
        // shows the car pin.
        mapFragment.unhighlightAllFeatures()

        mapWidget.get()?.coordinator?.onCarPinTapped()
    }

    override fun onMapDidReceiveTapOnQuickAccessMarker(poi: Poi, number: Int) {
        // Forwarded to the widget's own map fragment, since this callback gets no fragment
        // parameter.
        mapWidget.get()?.mapFragment?.onQuickAccessItemTapped(poi, number)
    }

    override fun onMapIdle(mapFragment: PTRMapFragment, zoomValue: Double) {
        // Idle reports the zoom to the coordinator like mapDidZoom but sets no user interaction
        // flag and skips the camera manager.
        val oldZoom = mapFragment.buildingOutlineZoomLevel

        mapWidget.get()?.coordinator?.onMapDidZoom(zoomValue, oldZoom)
    }

    private fun cancelSelections() {
        mapWidget.get()?.let {
            // The cancellations run through the widget's end-of-loading task handler instead of
            // immediately.
            it.mapDidEndLoadingTaskHandler.handle {
                it.cancelNavigation()
                it.cancelRouteCalculation()
                it.coordinator?.onLevelSelectorCollapsed()
                it.coordinator?.onDismissFromMapClick()
            }
        }
    }
    /**
     * Does nothing when no toast is tracked; the field is cleared even when the widget is gone and
     * nothing can be dismissed.
     */
    fun hideReturnToCampusToast(mapFragment: PTRMapFragment) {
        val toastMessage = returnToCampusToastMessageModel ?: return

        mapFragment.mapWidget?.let {
            it.get()?.dismissToastMessage(toastMessage)
        }

        returnToCampusToastMessageModel = null
    }
}
