/*
 * MapDataWorker keeps the map widget's selected site, building and level, and moves the camera,
 * layer filters and zoom ranges to match them. A call to show(level) flows into show(building) and
 * then show(site). A site change starts data and style loading, and a level change refreshes the
 * level selector and the layer filters. Every focus request first asks shouldFocusToLocation
 * whether to centre on the user's position, then checks for static route navigation, and otherwise
 * fits the building or site bounds. The worker registers as a DataManager listener when it is
 * built, and stop() must be called to unregister it and cancel its executor jobs.
 */
package com.brabevel.ui.map.workers

import com.brabevel.core.management.DataManager
import com.brabevel.core.management.PoiManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.WayfindingManager
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.models.styleImageIdentifier
import com.brabevel.ui.map.models.isBuildingOutline
import com.brabevel.ui.map.models.isMarkMyCarLayer
import com.brabevel.ui.map.models.isPTRLayer
import com.brabevel.ui.map.models.isSiteOutline
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.extensions.zoomLevelForBuilding
import com.brabevel.ui.util.extensions.zoomLevelForSite
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.SymbolLayer

/**
 * The fragment and MapView are held weakly, so each step quietly does nothing once the fragment is
 * gone, and any callback tied to that step may then never run.
 */
class MapDataWorker: DataManager.Listener {

    /**
     * The setter acts only on a real change. It posts to the map holder view so the accessibility
     * description is built on that view's thread, after show() has already set the new level. For
     * example, a level in building B of site S gives "S.B.L", while a site whose level is
     * elsewhere or null gives "S..".
     */
    var site: Site? = null
        private set(value) {
            if (field != value) {
                field = value

                mapWidget.get()?.run {
                    mapWidgetBinding?.mapFragmentHolder?.run {
                        post {
                            val level = this@MapDataWorker.level
                            val site = this@MapDataWorker.site

                            // The level's path is used only when its building belongs to the new
                            // site; otherwise a leftover level from another site would be
                            // described.
                            if (level?.building != null && level.building?.site == site) {
                                contentDescription = "${level.building?.site?.name ?: ""}.${level.building?.name ?: ""}.${level.name ?: ""}"
                            } else {
                                contentDescription = "${site?.name ?: ""}.."
                            }
                        }
                    }
                }
            }
        }

    /**
     * Unlike site, this setter runs on every assignment, even an equal one, so the coordinator and
     * the content description are refreshed each time. Non-null values are also remembered in
     * lastFocusedLevel, which is not cleared when the level becomes null.
     */
    var level: Level? = null
        private set(value) {
            field = value

            if (value != null) {
                lastFocusedLevel = value
            }

            mapWidget.get()?.run {
                coordinator?.onMapLevelChanged(this.level)
                mapWidgetBinding?.mapFragmentHolder?.run {
                    post {
                        val level = this@MapDataWorker.level
                        contentDescription = "${level?.building?.site?.name ?: ""}.${level?.building?.name ?: ""}.${level?.name ?: ""}"
                    }
                }
            }
        }

    /**
     * This holds the last non-null site that went through show(site). It decides whether the
     * search fragment is updated and whether data and style are reloaded.
     */
    private var lastFocusedSite: Site? = null
    internal var lastFocusedLevel: Level? = null
    /**
     * Keyed by site identifier. The value is true once online data management starts for the
     * selected site and false after completion, which lets a completion still be handled after the
     * selection is cleared.
     */
    private val ongoingSiteManagementMap = mutableMapOf<String, Boolean>()
    /**
     * Written only by show(building) and resetBuildingSelections.
     */
    var building: Building? = null
        private set

    /**
     * Tells shouldFocusToLocation which of the user's site, building or level to compare against
     * the current selection.
     */
    enum class SelectionState {
        site,
        building,
        level
    }

    /**
     * Used to post level selector updates to the UI thread; stop() cancels its jobs.
     */
    internal val executor = PointrExecutor(MapDataWorker::class.java.toString())

    internal val mapWidget: WeakReference<PTRMapWidgetFragment>
    /**
     * The MapView is captured once in the constructor. If the fragment had no map view then, this
     * reference stays empty and show(level) never reaches getMapAsync.
     */
    private val mapView: WeakReference<MapView?>

    constructor(mapWidget: PTRMapWidgetFragment?) {
        this.mapWidget = WeakReference(mapWidget)
        this.mapView = WeakReference(mapWidget?.mapFragment?.mapView)
        getDataManager()?.addListener(this)
    }

    /**
     * Selects a level and focuses it. The level is assigned first, then its building and then that
     * building's site, so selecting a level can switch building and site as well. Bearing and tilt
     * of -1.0 are passed on unchanged to the camera manager. onComplete is called exactly once on
     * every early return, and otherwise from the camera focus.
     */
    fun show(level: Level?, shouldZoomLevel: Boolean = true, trackingModeChanged: Boolean = false,
             animationType: PTRMapAnimationType = PTRMapAnimationType.standard, bearing: Double = -1.0, tilt: Double = -1.0, shouldFocusLevel: Boolean = true, onComplete: ((Any?) -> Unit)? = null) {
        Plog.v("Show `${level?.shortName}/${level?.building?.name}/${level?.building?.site?.name}`, trackingModeChanged: $trackingModeChanged, shouldZoomLevel: $shouldZoomLevel shouldFocusLevel: $shouldFocusLevel")
        // Reselecting the same level changes no state and only refocuses the camera. A null level
        // just completes.
        if (this.level == level) {
            Plog.v("Same level")
            if (level == null) {
                onComplete?.invoke(null)
            } else {
                Plog.v("Will not focus on level: ${level.shortName}")
                focusLevel(level, shouldZoomLevel, animationType = animationType, trackingModeChanged = trackingModeChanged, bearing = bearing, tilt = tilt, onComplete = onComplete)
            }

            return
        }

        // Don't update the mapbox filter for layers if the level index did not changed
        val levelIndexDidNotChanged = this.level?.index == level?.index

        Plog.v("Focusing to level: `${level}`")

        // Assigned before the building and site so that the site setter's posted description
        // already sees the new level.
        this.level = level

        // show(building) updates the building field, so building?.site on the next line reads the
        // new building. A null level therefore also clears the building and then the site.
        show(level?.building)

        show(building?.site)

        if (level == null) {
            onComplete?.invoke(null)
            return
        }

        updateLevelSelector(level)

        // Set the filter if we can
        if (levelIndexDidNotChanged) {
            Plog.v("Level index did not changed. Not updating mapbox filter for layers")
        } else {
            Plog.v("Level index changed. Updating mapbox filter for layers")
            // The filter is rebuilt with the fragment's current POI show, hide and style sets, so
            // it only runs when the level index actually changed.
            mapWidget.get()?.mapFragment?.run {
                updateFilterForLayers(level, poisToShow, poisToHide, styledPois)
            }
            Plog.v("Updated mapbox filter for layers")
        }

        // Returning here skips both the tracking-level check and any camera movement.
        if (!shouldFocusLevel) {
            Plog.v("should not focus to level")
            onComplete?.invoke(null)
            return
        } else {
            mapWidget.get()?.run {
                val mapTrackingWorker = mapFragment?.trackingModeWorker
                val shouldCheckTrackingLevels = mapTrackingWorker?.isTracking() == true
                // While tracking, choosing a level other than the user's own hands the change to
                // the tracking handler, which decides how tracking reacts.
                if (shouldCheckTrackingLevels && getLastCalculatedLocation()?.level != level) {
                    Plog.v("Tracking location and user level is not the selected level")
                    trackingModeEventsHandler?.handleLevelChange()
                }
            }
        }

        // The zoom check needs the map instance. If the MapView is gone, nothing is focused and
        // onComplete is not called.
        mapView.get()?.getMapAsync { map ->
            val maximumZoomLevelForBuilding: Double = map.zoomLevelForBuilding(level.building)

            // Check if mapbox is zoomed enough
            var shouldZoomLevel = shouldZoomLevel || map.cameraPosition.zoom < maximumZoomLevelForBuilding

            // Zooming is forced when the camera is further out than the building zoom. For
            // example, camera zoom 15 with building zoom 17 makes this true even if the caller
            // passed false.
            focusLevel(level, shouldZoomLevel, animationType = animationType, trackingModeChanged = trackingModeChanged, bearing = bearing, tilt = tilt, onComplete = onComplete)
        }
    }

    /**
     * For an already selected building, onComplete receives a message string rather than null.
     * Otherwise the search category and level list are updated, and onComplete is forwarded to
     * updateLevels.
     */
    fun show(building: Building?, onComplete: ((Any?) -> Unit)? = null) {
        if (this.building == building) {
            onComplete?.invoke("Building was already `${building?.name}")
            return
        }

        this.building = building

        mapWidget.get()?.searchFragment?.categoryBuilding = building

        mapWidget.get()?.mapFragment?.levelSelectorWorker?.updateLevels(mapWidget.get(), level, getLastCalculatedLocation(), onComplete)
    }

    /**
     * Sets the site, tells the coordinator about the change, and for a non-null site that differs
     * from the last focused one, starts its data load and map style load.
     */
    fun show(site: Site?) {
        if (this.site == site) {
            return
        }

        this.site = site

        mapWidget.get()?.coordinator?.onSiteChanged(site)

        site?.let { site ->
            if (lastFocusedSite?.identifier != site.identifier) {
                setSiteOnSearchFragment(site)
            }

            if (lastFocusedSite == site) {
                return
            }

            lastFocusedSite = site

            // If the style for this identifier is already loaded, the map is not reloaded.
            if (mapWidget.get()?.mapFragment?.currentlyLoadedStyleId?.get() == site.identifier) {
                return
            }

            mapWidget.get()?.mapFragment?.run {
                // The readiness flags are reset before loading so that code waiting on them waits
                // for the new style rather than the old one.
                wasMapStyleLoaded.set(false)
                wasMapLoaded.set(false)
                areAllFramesFullyRendered = false
            }

            getDataManager()?.loadDataForSite(site)

            mapWidget.get()?.mapFragment?.loadMap(site.identifier)
        }
    }

    private fun getDataManager(): DataManager? {
        return Pointr.getPointr()?.dataManager
    }

    private fun getLastCalculatedLocation(): CalculatedPosition? {
        return mapWidget.get()?.mapFragment?.locationWorker?.lastCalculatedPosition
    }

    private fun getPoiManager(): PoiManager? {
        return Pointr.getPointr()?.poiManager
    }

    private fun getWayfindingManager(): WayfindingManager? {
        return Pointr.getPointr()?.wayfindingManager
    }

    private fun updateLevelSelector(level: Level) {
        mapWidget.get()?.run {
            // Runs on the UI thread. The view model is marked as the user's own level when the
            // last calculated position is on this level.
            executor.runOnUiThread {
                val currentPosition = mapFragment?.locationWorker?.lastCalculatedPosition?.level
                val levelViewModel = LevelViewModel(level, currentPosition?.let { it == level } ?: false, true)
                mapWidgetBinding?.let { binding ->
                    binding.levelSelectorView.setSelectedLevelModel(levelViewModel)

                    // this.level and building are read when the task runs, so a later selection
                    // made before it runs is what gets listed.
                    mapFragment?.levelSelectorWorker?.getLevelModels(building, this.level, lastCalculatedPosition)?.let {
                        binding.levelSelectorView.updateLevelsList(it)
                    }
                }
            }
        }
    }

    /**
     * Returns the smallest positive minZoom among PTR layers that are not outlines, fills, fill
     * extrusions or mark-my-car layers. For example, qualifying layers with minZoom 17 and 18 give
     * 17. It returns 0 without a style, and Float.MAX_VALUE when no layer qualifies.
     */
    private fun calculateAndSetReferenceLevelMinZoomLevel(): Float {
        val defaultValue = Float.MAX_VALUE
        var minimumLevelZoomLevel = defaultValue

        val style = mapWidget.get()?.mapFragment?.mapLibreMap?.get()?.getStyle() ?: run {
            Plog.w("style is null")
            return 0.0F
        }

        val layers = style.getLayers()

        layers.forEach { layer ->
            if (layer.isPTRLayer && layer.minZoom > 0.0F && !layer.isBuildingOutline && !layer.isSiteOutline
                && layer !is FillLayer && layer !is FillExtrusionLayer && !layer.isMarkMyCarLayer) {
                minimumLevelZoomLevel = min(minimumLevelZoomLevel, layer.minZoom)
            }
        }

        return minimumLevelZoomLevel
    }

    /**
     * Must be called when the widget goes away, or the DataManager keeps this listener registered.
     */
    fun stop() {
        getDataManager()?.removeListener(this)
        executor.cancelJobs()
    }

    /**
     * Marks the site's management as finished, refreshes the search fragment and route panel for
     * it, and reports UPTO_DATE to widget listeners.
     */
    private fun handleCompletedSite(site: Site) {
        ongoingSiteManagementMap[site.identifier] = false

        setSiteOnSearchFragment(site)

        mapWidget.get()?.advertise {
            (it as? MapWidgetEventsListener)?.onMapLoadStateUpdate(PtrDataLoadState.UPTO_DATE)
        }
    }

    /**
     * Without zooming, the callback completes at once with null. Otherwise any non-null camera
     * result is replaced by a MaplibreCameraError, so callers see only null or that error.
     */
    private fun handleFocus(boundingBox: PTRMapViewBounds, shouldZoomLevel: Boolean = true, animationType: PTRMapAnimationType = PTRMapAnimationType.none, bearing: Double = -1.0, tilt: Double = -1.0, onComplete: ((Any?) -> Unit)? = null)
    {
        if (!shouldZoomLevel) {
            Plog.v("No need to focus on level")
            onComplete?.invoke(null)
            return
        }
        PTRCameraManager.focus(boundingBox,animationType, bearing, tilt) {
            if(it != null && onComplete != null) {
                onComplete.invoke(PTRBaseError(ErrorCause.MaplibreCameraError))
            } else {
                onComplete?.invoke(null)
            }
        }
    }

    /**
     * Expects a last calculated position to exist, because it is read with !!. The camera is
     * turned to face the POI that is farthest from the user. With no POI manager or no farthest
     * POI, it falls back to centring on the position without an orientation.
     */
    private fun handleFocusToCurrentLocation(onComplete: ((Any?) -> Unit)? = null) {

        getPoiManager()?.getFarthestPoi(getLastCalculatedLocation()!!)?.let { farthestPoi ->
            val distanceAndBearing = Utils.computeDistanceAndBearing(
                getLastCalculatedLocation()!!.geoPoint,
                farthestPoi.position.geoPoint
            )
            // The initial bearing is in radians and is converted to degrees for the camera.
            val orientation = Math.toDegrees(distanceAndBearing.initialBearing)
            PTRCameraManager.focusLocationWithOrientation(
                getLastCalculatedLocation()!!.lat,
                getLastCalculatedLocation()!!.lon,
                orientation,
                true
            ) {
                onComplete?.invoke(it)
            }
            return
        }

        Plog.v("Focusing to location only")
        PTRCameraManager.focus(getLastCalculatedLocation()!!.lat, getLastCalculatedLocation()!!.lon, true) {
            onComplete?.invoke(it)
        }
    }

    /**
     * Centres on the current route source, facing the next static direction. It returns without
     * calling onComplete when there is no wayfinding view state or no source.
     */
    private fun handleFocusToCurrentSource(onComplete: ((Any?) -> Unit)? = null) {
        val wayfindingViewState =
            mapWidget.get()?.wayfindingViewModel?.wayfindingViewState?.value ?: return

        val source = wayfindingViewState.currentSource?.position ?: return

        val staticRouteIndex = wayfindingViewState.currentStaticRouteIndex
        val currentRoute = mapWidget.get()?.mapFragment?.currentRoute

        currentRoute?.let { route ->
            val nextDirectionIndex = (staticRouteIndex ?: -1) + 1
            val directionIndexInRange = nextDirectionIndex.coerceIn(0, max(route.staticDirections.size - 1, 0))

            route.staticDirections.getOrNull(directionIndexInRange)?.let { direction ->
                val destinationPosition = direction.position
                val distanceAndBearing = Utils.computeDistanceAndBearing(
                    source.geoPoint,
                    destinationPosition.geoPoint
                )
                val orientation = Math.toDegrees(distanceAndBearing.initialBearing)

                PTRCameraManager.focusToStaticSourceWithOrientation(
                    source.lat,
                    source.lon,
                    destinationPosition.lat,
                    destinationPosition.lon,
                    direction.styleImageIdentifier,
                    orientation
                ) {
                    onComplete?.invoke(it)
                }
                return
            }
        }

        // fallback
        Plog.v("Focusing to location only")
        PTRCameraManager.focus(source.lat, source.lon, true) {
            onComplete?.invoke(it)
        }
    }

    private fun removeFilterFromLayer(layer: Layer) {
        if (layer is FillExtrusionLayer) {
            // Expression.all() with no arguments matches every feature, so the layer shows
            // everything. Layer types other than these three are left unchanged.
            layer.setFilter(Expression.all())
        } else if (layer is FillLayer) {
            layer.setFilter(Expression.all())
        } else if (layer is SymbolLayer) {
            layer.setFilter(Expression.all())
        }
    }

    /**
     * Picks the focus target in order: the user's position, then the static route source, then the
     * level's building bounds. When the building has no bounds, it returns without calling
     * onComplete.
     */
    internal fun focusLevel(level: Level, shouldZoomLevel: Boolean = false, trackingModeChanged: Boolean = false, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, bearing: Double = -1.0, tilt: Double = -1.0, onComplete: ((Any?) -> Unit)? = null) {

        if (shouldFocusToLocation(trackingModeChanged, SelectionState.level)) {
            Plog.v("Focusing to position")
            handleFocusToCurrentLocation(onComplete)

            return
        }
        // Static route tracking and the static wayfinding layout both lock the camera to the route
        // source.
        val isTrackingStaticRoute = mapWidget.get()?.trackingModeEventsHandler?.currentTrackingMode == MapTrackingMode.STATIC_ROUTE_TRACKING
        val isNavigationViewShown = mapWidget.get()?.wayfindingViewModel?.wayfindingViewState?.value?.wayfindingViewLayoutState is WayfindingViewLayoutState.Static

        if (isTrackingStaticRoute || isNavigationViewShown) {
            Plog.w("Focusing to current source since its static route tracking")

            handleFocusToCurrentSource(onComplete)

            return
        }

        Plog.v("Focusing to level")
        val bounds = PTRMapViewBounds.ofBuilding(level.building) ?: return
        handleFocus(bounds, shouldZoomLevel, animationType, bearing, tilt, onComplete)

    }

    /**
     * Here trackingModeChanged defaults to true, unlike focusLevel. A null building reports
     * GivenBuildingNull through the callback, and missing bounds return silently.
     */
    internal fun focusOnBuilding(building: Building?, shouldZoomLevel: Boolean = true, trackingModeChanged: Boolean = true, animationType: PTRMapAnimationType, onComplete: ((Any?) -> Unit)? = null) {
        if (building == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.GivenBuildingNull)
            onComplete?.invoke(PTRBaseError(ErrorCause.GivenBuildingNull))
            return
        }

        if (shouldFocusToLocation(trackingModeChanged, SelectionState.building)) {
            Plog.v("Focusing to position")
            handleFocusToCurrentLocation(onComplete)

            return
        }

        Plog.v("Focusing to building: `${building.name}`")

        val bounds = PTRMapViewBounds.ofBuilding(building) ?: return
        handleFocus(bounds,shouldZoomLevel, animationType = animationType, onComplete = onComplete)
    }

    /**
     * Same flow as focusOnBuilding with site bounds: a null site reports GivenSiteNull, and
     * missing bounds return without completing.
     */
    internal fun focusOnSite(site: Site?, shouldZoomLevel: Boolean = true, trackingModeChanged: Boolean = true, animationType: PTRMapAnimationType, onComplete: ((Any?) -> Unit)? = null) {
        if (site == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.GivenSiteNull)
            onComplete?.invoke(PTRBaseError(ErrorCause.GivenSiteNull))
            return
        }

        if (shouldFocusToLocation(trackingModeChanged, SelectionState.site)) {
            Plog.v("Focusing to position")
            handleFocusToCurrentLocation(onComplete)
            return
        }

        Plog.v("Focusing to site: `${site.name}`")


        val bounds = PTRMapViewBounds.ofSite(site) ?: return
        handleFocus(bounds, shouldZoomLevel, animationType, onComplete = onComplete)
    }

    fun getLayerBuildingOutline(): Layer? {
        val style = mapWidget.get()?.mapFragment?.mapLibreMap?.get()?.getStyle()

        return style?.getLayer("fill_building-outline_ptr")
    }

    /**
     * Rearranges the style's layer zoom ranges so that site outlines, then building outlines and
     * dots, then level layers appear as the user zooms in. The label limits sit 0.1 below the
     * given maxima. It stops when there is no style or no building outline layer, or when that
     * layer's maxZoom is already below the building maximum.
     */
    fun updateMapboxLayerZoomLevels(maximumZoomLevelForSites: Double,
                                    maximumZoomLevelForBuildings: Double) {
        val maximumZoomLevelForSiteLabels = (maximumZoomLevelForSites.toFloat() - 0.1f)
        val maximumZoomLevelForBuildingLabels = (maximumZoomLevelForBuildings.toFloat() - 0.1f)

        mapWidget.get()?.mapFragment?.run {
            // Lowers the fragment's minimum zoom so that site outlines can still be seen at the
            // lowest allowed zoom.
            if (minimumZoomLevel > maximumZoomLevelForSiteLabels.toDouble()) { minimumZoomLevel = maximumZoomLevelForSiteLabels.toDouble() }
        }

        val style = mapWidget.get()?.mapFragment?.mapLibreMap?.get()?.getStyle() ?: run {
            Plog.w("Style is null. Cannot arrange zoom levels!")
            return
        }

        val buildingOutlineLayer = getLayerBuildingOutline()
        if (buildingOutlineLayer == null) {
            Plog.w("Building outline layer `fill_building-outline_ptr` does not exist in the style. Cannot arrange zoom levels!")
            return
        }
        // If building outline layer's maximum value is already less than the newly calculated maximum, then don't change anything.
        if (buildingOutlineLayer.getMaxZoom() < maximumZoomLevelForBuildings) {
            Plog.i("Building outline layer's maximum zoom level `${buildingOutlineLayer.maxZoom}` is already less than calculated value `$maximumZoomLevelForBuildings`. No need to rearrange zoom levels.")
            return
        }

        // Offset between the reference level layers' minimum zoom level and the building labels' maximum zoom level,
        // used to shift the zoom ranges of the PTR layers
        val baseValue = calculateAndSetReferenceLevelMinZoomLevel() - maximumZoomLevelForBuildingLabels

        val baseValueForBuildingOutline = 0.0F

        // The branches are checked in order and only one applies, so a layer flagged both as a
        // building outline and as a PTR layer gets the outline ranges.
        for (layer in style.getLayers()) {
            // Site outline layers
            if (layer.isSiteOutline) {
                layer.setMinZoom(0.0F)
                layer.setMaxZoom(maximumZoomLevelForSiteLabels)
            }
            // Building outline layers
            else if (layer.isBuildingOutline) {
                // Symbol (label) building outlines start where site labels end, and other outline
                // layers start at zoom 0.
                layer.setMinZoom(if (layer is SymbolLayer) maximumZoomLevelForSiteLabels else baseValueForBuildingOutline)
                layer.setMaxZoom(maximumZoomLevelForBuildingLabels)
            }
            // Level mode ptr layers, kept within the 0..24 zoom range
            else if (layer.isPTRLayer) {
                // Only limits strictly inside the range are shifted. A maxZoom of 24 or a minZoom
                // of 0 stays as it is, and shifted values are clamped to 0..24.
                if (layer.getMaxZoom() < 24.0f) {
                    layer.setMaxZoom(min(layer.getMaxZoom() - baseValue, 24.0F))
                }
                if (layer.getMinZoom() > 0.0f) {
                    layer.setMinZoom(max(layer.getMinZoom() - baseValue, 0.0F))
                }
            }
            // Building dots
            else if (layer.getId() == "buildings" || layer.getId() == "buildings-3D" || layer.getId() == "meta-buildings") {
                layer.setMinZoom(baseValueForBuildingOutline)
                layer.setMaxZoom(maximumZoomLevelForBuildingLabels)
            }
            // Marked Car Layers
            else if(layer.isMarkMyCarLayer) {
                // Mark-my-car layers start where building labels stop and stay visible up to zoom
                // 24.
                layer.setMinZoom(maximumZoomLevelForBuildingLabels)
                layer.setMaxZoom(24.0F)
            }
        }
    }

    /**
     * Focuses without animation and with zooming forced, so the camera actually moves to the
     * building area.
     */
    fun loadBuildingTiles(building: Building?, onComplete: ((Any?) -> Unit)? = null) {
        focusOnBuilding(building, true, animationType = PTRMapAnimationType.none, onComplete = onComplete)
    }

    /**
     * A null level does nothing, and onComplete is not called.
     */
    fun loadLevelTiles(level: Level?, onComplete: ((Any?) -> Unit)? = null) {
        level?.let {
            focusLevel(it, true, animationType = PTRMapAnimationType.none, onComplete = onComplete)
        }
    }

    fun loadSiteTiles(site: Site?, onComplete: ((Any?) -> Unit)? = null) {
        focusOnSite(site, true, animationType = PTRMapAnimationType.none, onComplete = onComplete)
    }

    /**
     * Computes the site zoom and the smallest zoom among the site's buildings, then applies them
     * through updateMapboxLayerZoomLevels. A missing configuration counts as enabled. A site with
     * no buildings passes Double.MAX_VALUE as the building zoom.
     */
    fun updateMapboxLayerZoomLevelsForSite(site: Site?) {
        // Only update zoom levels if dynamic minimum zoom level is enabled
        val dynamicMinimumZoomLevelEnabled = Pointr.getPointr()
            ?.configurationManager
            ?.globalConfiguration
            ?.userInterfaceConfiguration
            ?.enableDynamicMinimumZoomLevel ?: true

        if (!dynamicMinimumZoomLevelEnabled) {
            Plog.v("Dynamic minimum zoom level is disabled. Not updating zoom levels for site.")
            return
        }

        val map = mapWidget.get()?.mapFragment?.mapLibreMap?.get() ?: return
        if (site == null) {
            return
        }

        val maximumZoomLevelForSite = map.zoomLevelForSite(site)

        var maximumZoomLevelForBuilding: Double =  Double.MAX_VALUE

        site.buildings.forEach {
            maximumZoomLevelForBuilding = min(map.zoomLevelForBuilding(it), maximumZoomLevelForBuilding)
        }

        updateMapboxLayerZoomLevels(maximumZoomLevelForSite, maximumZoomLevelForBuilding)
    }

    /**
     * Keeps the search fragment and the route setup panel on the same site.
     */
    private fun setSiteOnSearchFragment(site: Site) {
        mapWidget.get()?.searchFragment?.setSite(site)

        mapWidget.get()?.mapWidgetBinding?.routeSetupPanel?.routePanelSite = site
    }

    /**
     * Decides whether a focus request should centre on the user instead. It returns false when
     * search is open beyond its base state, when features are highlighted and the tracking mode
     * did not change, or during static route navigation. It returns true when tracking starts from
     * a non-tracking mode. Otherwise it returns true only for the first position that has a site,
     * if the user has not touched the map and the widget is configured to focus on that first
     * position.
     */
    private fun shouldFocusToLocation(trackingModeChanged: Boolean, selectionState: SelectionState): Boolean {
        val mapWidget = mapWidget.get() ?: return false
        val mapFragment = mapWidget.mapFragment ?: return false
        val searchFragment = mapWidget.searchFragment

        // With no search fragment, isVisible is not true, so this check passes.
        if (searchFragment?.layoutState != PTRSearchLayoutState.Base && searchFragment?.isVisible == true) {
            Plog.v("Search is visible and not at base state. not focusing")
            return false
        }

        if (!trackingModeChanged && mapFragment.highlightedFeatures.isNotEmpty()) {
            Plog.v("There is a highlighted POI and tracking mode did not changed. not focusing")
            return false
        }

        val trackingModeEventsHandler = mapWidget.trackingModeEventsHandler
        val prevTrackingMode = trackingModeEventsHandler?.prevTrackingMode
        val trackingMode = trackingModeEventsHandler?.currentTrackingMode

        val isStaticSnappedNavigation = mapWidget.wayfindingViewModel?.wayfindingViewState?.value?.wayfindingViewLayoutState is WayfindingViewLayoutState.Static
        if (trackingMode != MapTrackingMode.STATIC_ROUTE_TRACKING && !isStaticSnappedNavigation) {

            // Static route tracking counts as "not tracking" here, so moving from it into live
            // tracking also recentres.
            val wasNotTracking: Boolean = prevTrackingMode == MapTrackingMode.NO_TRACKING ||
                    prevTrackingMode == MapTrackingMode.NOT_AVAILABLE ||
                    prevTrackingMode == null ||
                    prevTrackingMode == MapTrackingMode.STATIC_ROUTE_TRACKING

            // Example: moving from NO_TRACKING to a live tracking mode with trackingModeChanged
            // true focuses the user's position straight away.
            if (trackingMode != MapTrackingMode.NO_TRACKING &&
                trackingMode != MapTrackingMode.NOT_AVAILABLE &&
                trackingMode != null && wasNotTracking &&
                trackingModeChanged) {

                Plog.v("Tracking mode changed from: ${prevTrackingMode?.name}, to: ${trackingMode.name}. focusing to location")
                return true
            }

            val lastCalculatedLocation = getLastCalculatedLocation()

            if (lastCalculatedLocation?.site == null) {
                Plog.v("lastCalculatedLocation site is null. not focusing")
                return false
            }

            val shouldFocusOnFirstUserLocation = mapWidget.widgetConfig.shouldFocusOnFirstUserPosition
            if (!shouldFocusOnFirstUserLocation) {
                Plog.v("shouldFocusOnFirstUserLocation is false. not focusing")
                return false
            }

            val userInteractionOccurred = mapWidget.userInteractionOccurred
            if (userInteractionOccurred) {
                Plog.v("user interacted with the map. not focusing")
                return false
            }

            // Only the first position that gains a site qualifies. It is then compared with this
            // worker's current site, building or level field, not with the arguments of the focus
            // call.
            if (mapFragment.locationWorker?.previousCalculatedPosition?.site == null && getLastCalculatedLocation()?.site != null) {
                val result = when (selectionState) {
                    SelectionState.site -> getLastCalculatedLocation()?.site == site
                    SelectionState.building -> getLastCalculatedLocation()?.building == building
                    SelectionState.level -> getLastCalculatedLocation()?.level == level
                }
                Plog.v("Position found to be at the selected location: $result")
                return result
            }

            Plog.v("Location did not changed to a valid site. not focusing")
            return false
        }

        Plog.v("Current tracking mode is STATIC_ROUTE_TRACKING. not focusing on location")

        return false
    }

    /**
     * Returns the wayfinding manager's approximate distance to the POI, truncated to Int. It
     * returns 0 when there is no usable position or no manager. A position counts as usable if it
     * has a level, or if it is valid and has a site.
     */
    fun calculateDurationForPoi(poi: Poi): Int {
        val calculatedPosition = getLastCalculatedLocation()?.let { position ->
            if (position.hasLevel() || position.isValid() && position.site != null) {
                position
            }
            else {
                null
            }
        }

        return calculatedPosition?.let { position ->
            getWayfindingManager()?.getApproximateDistance(position, poi)?.toInt()
        } ?: 0
    }

    /**
     * The true flag and the computed value are passed straight into the details model; a null POI
     * gives no model.
     */
    internal fun getPoiDetailsModel(poi: Poi?): PoiDetailsModel? {
        if (poi == null) {
            return null
        }

        return PoiDetailsModel(poi, calculateDurationForPoi(poi), true)
    }

    /**
     * Focuses a site, applying the same position and static route checks as focusLevel. When the
     * site differs, it switches the selection only after the camera focus completes.
     */
    fun showSite(
        site: Site?,
        shouldZoomLevel: Boolean = true,
        trackingModeChanged: Boolean = false,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((Any?) -> Unit)? = null) {

        if (shouldFocusToLocation(trackingModeChanged, SelectionState.site)) {
            Plog.v("Focusing to position")
            handleFocusToCurrentLocation(onComplete)

            return
        }

        val isTrackingStaticRoute = mapWidget.get()?.trackingModeEventsHandler?.currentTrackingMode == MapTrackingMode.STATIC_ROUTE_TRACKING
        val isNavigationMode = mapWidget.get()?.wayfindingViewModel?.wayfindingViewState?.value?.wayfindingViewLayoutState is WayfindingViewLayoutState.Static

        if (isTrackingStaticRoute || isNavigationMode) {
            Plog.w("Focusing to current source since its static route tracking")
            handleFocusToCurrentSource(onComplete)

            return
        }

        // Reselecting the current site without zooming only completes.
        if (this.site == site && !shouldZoomLevel) {
            Plog.v("Not focusing to site: `${site?.name}`, because it is the same site && should not zoom")
            onComplete?.invoke(null)
            return
        }

        Plog.v("Showing site: `${site?.name}`")

        // When no level is selected, the first building's default level is selected for the new
        // site and the layer filters are set for it before the camera moves. The setter also
        // notifies the coordinator.
        if (this.site != site) {
            if (level == null) {
                val buildingDefaultLevel = site?.buildings?.firstOrNull()?.defaultLevel

                level = buildingDefaultLevel

                mapWidget.get()?.mapFragment?.let { mapFragment ->
                    level?.let { level ->
                        mapFragment.updateFilterForLayers(level, mapFragment.poisToShow, mapFragment.poisToHide, mapFragment.styledPois)
                    }
                }
            }
        }

        focusOnSite(site, shouldZoomLevel = shouldZoomLevel, trackingModeChanged = trackingModeChanged, animationType = animationType) {
            // Equal sites just pass the camera result through.
            if (this.site == site) {
                onComplete?.invoke(it)
            } else {
                // The null-level call cascades: it clears the level, the building and the site
                // without moving the camera. The next two calls then leave only the new site
                // selected, while the filter applied earlier is kept.
                show(null as Level?, shouldZoomLevel = false, shouldFocusLevel = false)
                show(null as Building?)
                show(site)

                Plog.v("invoking site focus completed")
                onComplete?.invoke(it)
            }
        }
    }

    /**
     * Reacts only to online data for the selected site. The site is recorded as in progress, and
     * listeners hear UPDATING when its content is already ready or PREPARING when it is not.
     */
    override fun onDataManagerStartDataManagementForSite(site: Site, isOnlineData: Boolean) {
        super.onDataManagerStartDataManagementForSite(site, isOnlineData)

        if (site != this.site || !isOnlineData) {
            return
        }

        ongoingSiteManagementMap[site.identifier] = true

        val isSiteContentReady = Pointr.getPointr()?.dataManager?.isSiteContentReady(site)

        mapWidget.get()?.advertise {
            val state = if (isSiteContentReady == true) {
                PtrDataLoadState.UPDATING
            } else {
                PtrDataLoadState.PREPARING
            }
            (it as? MapWidgetEventsListener)?.onMapLoadStateUpdate(state)
        }
    }

    /**
     * Offline completions are ignored. The selected site completes directly. With no site
     * selected, a site completes only if its start was recorded; with another site selected, the
     * completion is dropped.
     */
    override fun onDataManagerCompleteAllForSite(site: Site, isSuccessful: Boolean, isOnlineData: Boolean, errors: List<ErrorMessage>?) {
        if (!isOnlineData) {
            return
        }

        if (site == this.site) {
            handleCompletedSite(site)
            return
        }

        this.site ?: run {
            if (ongoingSiteManagementMap[site.identifier] == true) {
                handleCompletedSite(site)
            }
        }
    }

    /**
     * Assigns the fields directly, so the site, the search category and the level list are not
     * updated, but the level setter still notifies the coordinator.
     */
    internal fun resetBuildingSelections() {
        building = null
        level = null
    }
}
