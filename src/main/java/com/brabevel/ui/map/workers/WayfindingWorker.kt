package com.brabevel.ui.map.workers

import android.content.Context
import androidx.core.content.ContextCompat
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.orElse
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.NodeType
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.core.wayfinding.model.RouteNode
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.core.wayfinding.session.RouteSessionState
import com.brabevel.ui.R
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapFeature
import com.brabevel.ui.map.models.PTRMapSymbolLayer
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.models.events_listeners.RouteEventsListener
import com.brabevel.ui.map.models.drawableRes
import com.brabevel.ui.map.models.getDrawableRes
import com.brabevel.ui.map.models.styleImageIdentifier
import com.brabevel.ui.map.models.setVisible
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.getFlippedDrawableIfRTL
import com.brabevel.ui.util.mergeDrawablesToBitmap
import java.lang.ref.WeakReference
import java.util.UUID
import org.maplibre.android.maps.Style
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/**
 * Handles the wayfinding-related features such as drawing the route or adding transition points.
 *
 * Will be responsible from removing or adding the route layer.
 * Updates route `LineString`, when a new route is being calculated as well as clears the route when
 * wayfinding is completed.
 *
 * Will handle:
 *  - Adding / Removing the Route
 *  - Adding / Removing Route Portals/Transition Symbols
 */
internal class WayfindingWorker(mapWidget: PTRMapWidgetFragment) : RouteSession.Listener {
    private val executor = PointrExecutor(this::class.java.toString())

    private var pathPortalFeature: PTRFeature? = null
    private var exitPortalFeature: PTRFeature? = null

    internal var pathPortalLayer: PTRMapSymbolLayer? = null
    /**
     * Held weakly so the worker does not keep the fragment alive. Every use goes through get() and
     * does nothing once the fragment is gone.
     */
    private val mapWidget = WeakReference(mapWidget)

    var isEnabled = true
        set(value) {
            field = value
            if (!value) {
                currentRouteSession = null
            }
        }
    private var lastSourceRouteNode: RouteNode? = null
    private var lastStaticNodeSource: PositionAware? = null
    internal var destination: PositionAware? = null

    private var lastInterBuildingPortal: RouteDirection? = null

    // minimum distance between consecutive custom transition nodes for them to be treated as a disconnection
    private val customTransitionDistanceThreshold = 5.0

    /**
     * Order matters: the enabled check and equality check come first. Then "will display" is
     * announced before the old session is aborted. The new session is then initialised, and only
     * then is the field assigned.
     */
    var currentRouteSession: RouteSession? = null
        set(value) {
            // disabled
            if (!isEnabled) {
                Plog.v("Wayfinding is disabled. Won't take any action")
                return
            }

            // same
            if (field == value) {
                Plog.v("Route session is the same. Won't take any action")
                return
            }

            value?.let {
                mapWidget.get()?.advertise { listener ->
                    (listener as? MapWidgetEventsListener)?.onMapWidgetWillDisplayWayfinding()
                }
            }

            // The listener is removed before abort, so this worker gets no callbacks from the
            // abandoned session.
            field?.let {
                it.removeListener(this)
                it.abort()
            }

            value?.let { routeSession ->
                mapWidget.get()?.advertise { listener ->
                    (listener as? RouteEventsListener)?.onRouteSession(
                        routeSession,
                        RouteSessionState.Init,
                    )
                }
                clearPathPortalLayers()
                routeSession.addListener(this)
                // The destination follows the session and is cleared together with the portals
                // when the session becomes null.
                destination = routeSession.destination

            }.orElse {
                destination = null
                clearPathPortalLayers()
            }

            field = value
        }

    private fun addBuildingPortalsIfNecessary(route: Route?) {
        // Check if there is a building transition on the path
        route ?: run {
            Plog.v("Route is null. No transition to show")
            hideInterBuildingTransition()
            return
        }

        //Check for enter and exit building portals. If there is one, display that instead of the route portal
        updateInterBuildingPortalsOnPath(route)
    }

    private fun addImageIfNotExists(
        context: Context,
        style: Style,
        upcomingPortal: RouteDirection,
    ) {
        val styleImageName = upcomingPortal.styleImageIdentifier

        // There aren't icons thus retrieve them from the resources
        val imageDrawable = style.getImage(styleImageName)
        // Images are cached in the style by identifier and built once per portal kind. If either
        // drawable is missing, nothing is added.
        if (imageDrawable == null) {
            val bubbleDrawable =
                ContextCompat.getDrawable(context, R.drawable.map_portal_bubble)
                    ?: return
            bubbleDrawable.setTint(PTRMapWidgetFragment.theme.themeColor.v1000)

            val symbolDrawable =
                ContextCompat.getDrawable(context, upcomingPortal.drawableRes)
                    ?: return

            symbolDrawable.setTint(PTRMapWidgetFragment.theme.foregroundColor.v0)

            // The symbol is flipped for right-to-left layouts before being merged onto the tinted
            // bubble.
            val mergedBitmap = mergeDrawablesToBitmap(
                bubbleDrawable,
                getFlippedDrawableIfRTL(context, symbolDrawable),
            )

            style.addImage(styleImageName, mergedBitmap)
        }
    }

    private fun addTransitionToMap(
        style: Style,
        route: Route?,
        hasDisconnectedPortal: Boolean = false,
        nextPortal: RouteDirection? = null,
    ) {
        // Get the next calculated portal from route
        val upcomingPortal = nextPortal
            ?: route?.directions?.firstOrNull { direction ->
                direction.isTransition
            } ?: run {
                hideInterBuildingTransition()
                hidePathPortalLayer()
                return
            }

        // Building entry and exit points are shown by the inter-building marker instead of the
        // path portal symbol. Only one of the two is shown at a time.
        if (upcomingPortal.messageType == DirectionMessageType.ExitBuilding || upcomingPortal.messageType == DirectionMessageType.EnterBuilding) {
            hidePathPortalLayer()
            addBuildingPortalsIfNecessary(route)
            return
        }

        hideInterBuildingTransition()

        val mapFragment = mapWidget.get() ?: return
        val mapView = mapFragment.mapFragment ?: return

        mapView.context?.let { context -> addImageIfNotExists(context, style, upcomingPortal) }

        // Set the corresponding styleImage and show the symbol layer
        this.pathPortalLayer?.iconImageIdentifier = upcomingPortal.styleImageIdentifier

        // The exit marker goes on the last route node of the same transition group, which is where
        // the disconnected route resumes. Any earlier exit marker is removed first.
        if (hasDisconnectedPortal) {
            route?.nodes?.lastOrNull { node ->
                node.isTransition && node.transitionInfo.groupId == upcomingPortal.transitionInfo.groupId
            }?.let { lastLevelPortal ->

                exitPortalFeature?.let { mapView.removeFeatures(listOf(it)) }

                val portalFeature =
                    PTRFeature(
                        identifier = UUID.randomUUID(),
                        externalIdentifier = "",
                        typeCode = "path-portal-type-code",
                        geometry = GeoPoint(
                            lastLevelPortal.position.lat,
                            lastLevelPortal.position.lon,
                        ),
                        position = lastLevelPortal.position,
                    )

                val ptrMapFeature = PTRMapFeature(portalFeature)
                // Add to the layer
                this.pathPortalLayer?.identifier?.let { layerId ->
                    mapView.mapWidget?.get()?.mapFragment?.addFeatures(
                        listOf(ptrMapFeature.feature),
                        layerId,
                    ) { isSuccessful, error ->
                        Plog.v("added exit point of disconnected transition: $isSuccessful $error")
                    }
                } ?: run {
                    Plog.w("add exit transition to map: pathPortalLayer identifier is null")
                }

                // Stored even if the add callback later reports failure. The next update then
                // tries to remove it.
                exitPortalFeature = portalFeature
            }
        } else {
            exitPortalFeature?.let { mapView.removeFeatures(listOf(it)) }
            exitPortalFeature = null
        }

        // Remove the previous feature and add the new one
        val anyPortalFeatureExists =
            this.pathPortalFeature?.let { feature ->
                feature.position?.lat == upcomingPortal.position.lat &&
                    feature.position?.lon == upcomingPortal.position.lon &&
                    feature.position?.level == upcomingPortal.position.level
            } ?: false

        // No portal Feature exists on the current position
        if (!anyPortalFeatureExists) {
            // Create a point feature to visualize the route portal
            val portalFeature =
                PTRFeature(
                    identifier = UUID.randomUUID(),
                    externalIdentifier = "",
                    typeCode = "path-portal-type-code",
                    geometry = GeoPoint(
                        upcomingPortal.position.lat,
                        upcomingPortal.position.lon,
                    ),
                    position = upcomingPortal.position,
                )

            val ptrMapFeature = PTRMapFeature(portalFeature)

            this.pathPortalFeature?.let { feature ->
                mapView.removeFeatures(listOf(feature))
            }

            // Add to the layer
            this.pathPortalLayer?.identifier?.let { layerId ->
                mapView.mapWidget?.get()?.mapFragment?.addFeatures(
                    listOf(ptrMapFeature.feature),
                    layerId,
                ) { isSuccessful, error ->
                    Plog.v("addTransitionToMap: $isSuccessful $error")
                }
            } ?: run {
                Plog.w("addTransitionToMap: pathPortalLayer identifier is null")
            }

            this.pathPortalFeature = portalFeature
        }

        // Show the pathPortalLayer on the map
        this.pathPortalLayer?.let { pathPortalLayer ->
            if (!pathPortalLayer.isVisible()) {
                pathPortalLayer.setVisible(true)
            }
        }
    }

    private fun checkAndArrangeEnabledPathModesWithUpdatedPath(route: Route?) {
        // Static layouts always get static route tracking. Otherwise the first directional node
        // decides: with a level, indoor route tracking; with only a valid position, outdoor route
        // tracking. If neither applies, the enabled modes stay unchanged.
        if (isStaticRoute()) {
            mapWidget.get()?.mapFragment?.trackingModeWorker?.enabledTrackingModes = listOf(MapTrackingMode.STATIC_ROUTE_TRACKING)
        } else {
            val sourceNode = route?.directionalNodes?.firstOrNull() ?: return
            val sourcePosition = sourceNode.position ?: return
            if (sourcePosition.hasLevel()) {
                mapWidget.get()?.mapFragment?.trackingModeWorker?.enabledTrackingModes = listOf(MapTrackingMode.ROUTE_TRACKING)
            } else if (sourcePosition.isValid()) {
                mapWidget.get()?.mapFragment?.trackingModeWorker?.enabledTrackingModes = listOf(MapTrackingMode.OUTDOOR_ROUTE_TRACKING)
            }
        }
    }

    /**
     * Hides the inter-building marker and removes the path portal feature from the map without
     * hiding the layer.
     */
    private fun clearPathPortalLayers() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { clearPathPortalLayers() }
            return
        }
        hideInterBuildingTransition()
        val pathPortalFeature = this.pathPortalFeature ?: return
        this.mapWidget.get()?.mapFragment?.removeFeatures(listOf(pathPortalFeature))
        this.pathPortalFeature = null
    }

    private fun getFeature(
        level: Level?,
        points: List<Point>,
    ): Feature {
        val feature = Feature.fromGeometry(LineString.fromLngLats(points))
        // Missing level or ids fall back to PositioningTypes.INVALID_INTEGER and a fixed
        // placeholder id, so every feature always carries lvl, bid and sid.
        feature.addNumberProperty("lvl", level?.index ?: PositioningTypes.INVALID_INTEGER)
        feature.addStringProperty("bid", level?.building?.identifier ?: "00000000-0000-0000-0000-000000000000")
        feature.addStringProperty(
            "sid",
            level?.building?.site?.identifier ?: "00000000-0000-0000-0000-000000000000",
        )
        return feature
    }

    private fun getLastCalculatedLocation(): CalculatedPosition? =
        this.mapWidget.get()?.mapFragment?.locationWorker?.lastCalculatedPosition

    /**
     * Uses the first node that has a level. Only a Poi destination is used as a fallback.
     */
    private fun getLevelFromPath(route: Route): Level? {
        // Try getting level from route nodes
        for (node in route.nodes) {
            node.position.level?.let { return it }
        }

        // Try getting level from destination
        val destination = route.destination
        if (destination is Poi) {
            return destination.position?.level
        }

        return null
    }

    private fun hideInterBuildingTransition() {
        mapWidget.get()?.mapFragment?.hideInterBuildingTransition()
        lastInterBuildingPortal = null
    }

    private fun hidePathPortalLayer() {
        // Both portal features are removed in one call. The references are cleared even if removal
        // fails, and a failure is only logged.
        val removeFeatures = ArrayList<PTRFeature>()
        pathPortalFeature?.let { removeFeatures.add(it) }
        exitPortalFeature?.let { removeFeatures.add(it) }
        if (removeFeatures.isNotEmpty()) {
            mapWidget.get()?.mapFragment?.removeFeatures(removeFeatures) { isSuccessful, error ->
                if (!isSuccessful) {
                    Plog.e("Failed to remove portal features: $error")
                }
            }
        }
        val pathPortalLayer = this.pathPortalLayer
        pathPortalLayer?.setVisible(false)
        pathPortalFeature = null
        exitPortalFeature = null
    }

    /**
     * True for either static layout state, with or without a route shown.
     */
    private fun isStaticRoute() =
        (
            this.mapWidget.get()?.mapWidgetViewModel?.widgetState?.value
                ?.currentLayoutState is MapWidgetLayoutState.StaticWayfindingWithRoute ||
                this.mapWidget.get()?.mapWidgetViewModel?.widgetState?.value
                    ?.currentLayoutState is MapWidgetLayoutState.StaticWayfinding
        )

    /**
     * Only the first building entry or exit on the route is shown.
     */
    private fun updateInterBuildingPortalsOnPath(route: Route) {
        Plog.v("Checking for inter-building transition on the route")
        // Check if there is a building transition on the path
        val buildingTransition = route.directions.find { direction ->
            direction.isTransition && (
                direction.messageType == DirectionMessageType.EnterBuilding ||
                    direction.messageType == DirectionMessageType.ExitBuilding
                )
        }
        if (buildingTransition == null) {
            Plog.v("No inter-building transition on the route")
            hideInterBuildingTransition()
            return
        }
        // If the path has a building transition, display it
        else {
            // Re-shown only when the position changes. hideInterBuildingTransition resets
            // lastInterBuildingPortal, so the next call shows it again.
            if (buildingTransition.position != lastInterBuildingPortal?.position) {
                Plog.v("Inter-building transition position has changed, updating the transition position")
                mapWidget.get()?.mapFragment?.showInterBuildingTransition(buildingTransition)
                lastInterBuildingPortal = buildingTransition
            }
        }
    }

    /**
     * Creates the `PathPortalLayer` and adds it to the map.
     */
    fun addPathPortalLayer() {
        val mapWidgetFragment = mapWidget.get() ?: return
        val mapFragment = mapWidgetFragment.mapFragment ?: return
        val mapView = mapFragment.mapView ?: return

        mapView.post {
            val pathPortalLayer = PTRMapSymbolLayer("route-portal")

            // Portals appear from the zoom where building outlines stop, or 13 when no outline
            // layer exists.
            pathPortalLayer.minZoom =
                mapWidgetFragment.mapDataWorker?.getLayerBuildingOutline()?.maxZoom
                    ?: 13.0f
            pathPortalLayer.maxZoom = 24.0f
            pathPortalLayer.iconAnchor = PTRMapSymbolLayer.PTRMapLayerItemAnchorType.bottom
            pathPortalLayer.iconOffset = arrayOf(0f, 0f)
            pathPortalLayer.iconSize = 1.7f
            pathPortalLayer.iconPadding = 0f
            pathPortalLayer.iconAllowOverlap = true

            mapWidgetFragment.mapFragment?.addLayer(pathPortalLayer) { isSuccessful, error ->
                if (isSuccessful) {
                    // Assigned only after the layer is added. Until then addTransitionToMap finds
                    // no layer identifier and only logs a warning.
                    this.pathPortalLayer = pathPortalLayer
                } else {
                    Plog.e("Failed to add pathPortalLayer: $error")
                }
            }
        }
    }

    fun cancelExecutor() {
        // Cancels route redraws still queued for the UI thread.
        executor.cancelJobs()
    }

    override fun onRouteSessionCalculatedLiveDirection(
        routeSession: RouteSession,
        liveDirection: LiveDirection,
    ) {
        super.onRouteSessionCalculatedLiveDirection(routeSession, liveDirection)
        mapWidget.get()?.advertise { listener ->
            (listener as? RouteEventsListener)?.onLiveDirectionUpdate(
                routeSession,
                liveDirection,
            )
        }
    }

    override fun onRouteSessionCalculatedRoute(
        routeSession: RouteSession,
        calculatedRoute: Route,
    ) {
        super.onRouteSessionCalculatedRoute(routeSession, calculatedRoute)
        mapWidget.get()?.advertise { listener ->
            (listener as? RouteEventsListener)?.onRouteSession(
                routeSession,
                calculatedRoute,
            )
        }
    }

    override fun onRouteSessionRerouted(routeSession: RouteSession) {
        mapWidget.get()?.advertise { listener ->
            (listener as? RouteEventsListener)?.onRouteSessionRerouted(
                routeSession,
            )
        }
    }

    override fun onRouteSessionUpdatedState(
        routeSession: RouteSession,
        sessionState: RouteSessionState,
    ) {
        // On Arrived or Aborted the worker detaches and clears portals before forwarding the
        // state, so listeners see a map without stale portals.
        when (sessionState) {
            RouteSessionState.Arrived,
            RouteSessionState.Aborted,
            -> {
                routeSession.removeListener(this)
                clearPathPortalLayers()
            }

            else -> Unit
        }

        super.onRouteSessionUpdatedState(routeSession, sessionState)
        mapWidget.get()?.advertise { listener ->
            (listener as? RouteEventsListener)?.onRouteSession(
                routeSession,
                sessionState,
            )
        }
    }

    /**
     * Clearing both source keys makes the next setRoute or setStaticRoute redraw even when the
     * source is unchanged.
     */
    fun resetRouteVars() {
        this.lastStaticNodeSource = null
        this.lastSourceRouteNode = null
        this.hidePathPortalLayer()
    }

    /**
     * Updates the feature of the `routeLayer`.
     *
     * @param route Will remove the layer From the source and clear the pathPortalLayer.
     */
    fun setRoute(route: Route?) {
        // Check if the source node of the new route is different or not, if not - don't change the route
        val newSourceNode = route?.nodes?.firstOrNull()
        // Only the first node is compared, so a recalculated route from the same source node is
        // skipped even if later nodes differ. A null route always passes through and hides the
        // route.
        if (newSourceNode == this.lastSourceRouteNode && route != null) {
            Plog.v("Route source node is the same as the last source node. Won't take any action")
            return
        } else {
            this.lastSourceRouteNode = newSourceNode
        }

        // Level is set trough route session decision,
        // when user is not on a specific level but path is,
        // we try to show the path
        val lastPosition = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
        // Runs only when a position exists but has no level. If the camera is tracking, the map
        // switches to the route's first known level so the path is visible.
        if (lastPosition?.hasLevel() == false && route != null) {
            this.mapWidget.get()?.mapFragment?.let { mapFragment ->
                if (mapFragment.trackingModeWorker?.isTracking() == true) {
                    val targetLevel = getLevelFromPath(route)
                    targetLevel?.let { mapFragment.show(it, false, false) }
                }
            }
        }

        this.checkAndArrangeEnabledPathModesWithUpdatedPath(route)
        this.updateRouteMaplibre(route)
    }

    /**
     * Sets/Updates the geo points of the `routeLayer`.
     *
     * @param route Will remove the static route layer from the source and clear the pathPortalLayer.
     * @param sourceIndex The index of the static direction the segment starts from, or -1 to start from the first node.
     */
    fun setStaticRoute(route: Route?, sourceIndex: Int?) {
        // A null sourceIndex is treated as 0, and -1 means the segment starts at the first
        // directional node. Only the segment's start position is compared, so a new route starting
        // at the same position is not redrawn.
        val newSourceNode =
            if (sourceIndex == null || sourceIndex != -1) {
                route?.staticDirections?.getOrNull(sourceIndex ?: 0)?.position
            } else {
                route?.let { route.directionalNodes.firstOrNull()?.position }
            }

        if (newSourceNode == this.lastStaticNodeSource) {
            Plog.v("Route source node is the same as the last source node. Won't take any action")
            return
        } else {
            this.lastStaticNodeSource = newSourceNode
        }

        this.updateStaticRouteSegmentMapLibre(route, sourceIndex)
    }

    /**
     * Draws the given route onto the route layer as line features split per level
     * and updates the transition symbols of the route.
     * If the passed route is null, or it has no nodes, the route is hidden.
     */
    internal fun updateRouteMaplibre(route: Route?) {
        // MapLibre style objects must be used on the UI thread, so calls from other threads are
        // re-posted through the executor and this call returns.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                updateRouteMaplibre(route)
            }
            return
        }

        val mapFragment = mapWidget.get()?.mapFragment
        val style = mapFragment?.mapLibreMap?.get()?.style

        if (style == null) {
            Plog.e(
                ErrorCategory.MaplibreFailure,
                ErrorCause.NoMaplibreStyle,
            )
            return
        }

        val routeLayer = style.getLayer("route_default_ptr")
        if (routeLayer == null) {
            Plog.e(
                ErrorCategory.MaplibreFailure,
                ErrorCause.NoRouteLayer,
            )
            return
        }

        // An empty or null route hides both the route layer and the portal symbols.
        if (route != null && route.nodes.isNotEmpty()) {
            val routeSource =
                style.getSourceAs<GeoJsonSource>("source_route_ptr")
            if (routeSource == null) {
                Plog.e(
                    ErrorCategory.MaplibreFailure,
                    ErrorCause.NoRouteSource,
                )
                routeLayer.setVisible(false)
                hidePathPortalLayer()
                return
            }

            // Set only when a break was found. addTransitionToMap then also marks where the
            // disconnected transition exits.
            var hasDisconnectedTransition = false
            var cNode = route.nodes.last()
            var cLevel: Level? = cNode.position.level
            var cPoints = mutableListOf(Point.fromLngLat(cNode.position.lon, cNode.position.lat))

            // Reverse the direction of the path and build lines of points
            var oLine: MutableList<Feature> = mutableListOf()
            var pNode: RouteNode? = null
            var pLevel: Level? = null
            // Walks the nodes from destination back to source, so each line is built in reverse
            // order. pNode is the node visited just before, which lies later on the route. The
            // last node already opens the first line, which is why the loop starts at size - 2.
            for (i in route.nodes.size - 2 downTo 0) {
                cNode = route.nodes[i]
                val nodeLevel = cNode.position.level
                // A break is only taken between two CustomTransition nodes more than
                // customTransitionDistanceThreshold apart that are on the current line's level. No
                // line segment is drawn across that gap, and the new line starts at this node.
                val isDisconnectedTransition =
                    // Consecutive nodes with CustomTransition type code indicates a disconnection
                    pNode != null &&
                        NodeType.parse(cNode.typeCode) == NodeType.CustomTransition &&
                        NodeType.parse(pNode.typeCode) == NodeType.CustomTransition &&
                        Utils.computeDistanceAndBearing(
                            GeoPoint(cNode.position.lat, cNode.position.lon),
                            GeoPoint(pNode.position.lat, pNode.position.lon),
                        ).distance > customTransitionDistanceThreshold &&
                        nodeLevel == cLevel
                pNode = cNode
                if (isDisconnectedTransition) {
                    // The closed line is tagged with pLevel, the level stored at the last level
                    // change, not with cLevel.
                    val feature = getFeature(pLevel, cPoints)
                    oLine.add(feature)
                    cPoints = mutableListOf(Point.fromLngLat(cNode.position.lon, cNode.position.lat))
                    cLevel = cNode.position.level
                    hasDisconnectedTransition = true
                    continue
                }

                // add feature to the lines
                if (nodeLevel != cLevel) {
                    // set level for the last line that has a level
                    if (cLevel == null) {
                        cLevel = nodeLevel
                    }
                    // generate and add feature if points exists
                    if (cPoints.isNotEmpty()) {
                        val feature = getFeature(cLevel, cPoints)
                        oLine.add(feature)
                        cPoints = mutableListOf()
                    }
                    // set level for the next line and store previous line lavel
                    pLevel = cLevel
                    cLevel = nodeLevel
                }

                // add the current point to the next or current line
                cPoints.add(Point.fromLngLat(pNode.position.lon, pNode.position.lat))
            }

            // adding the end part of points to the last feature line
            if (cPoints.isNotEmpty()) {
                // If no node on the final line had a level, it falls back to the previous line's
                // level, then to the last calculated position's level. Otherwise getFeature gets
                // null.
                if (cLevel == null) {
                    cLevel = pLevel ?: getLastCalculatedLocation()?.level
                }
                val feature = getFeature(cLevel, cPoints)
                oLine.add(feature)
            }

            // update polyline on the map
            routeSource.setGeoJson(FeatureCollection.fromFeatures(oLine))
            addTransitionToMap(
                style = style,
                route = route,
                hasDisconnectedPortal = hasDisconnectedTransition,
            )

            // Show the route
            if (routeLayer.visibility.value != "visible") {
                routeLayer.setVisible(true)
            }
        } else {
            // Remove the route
            routeLayer.setVisible(false)
            hidePathPortalLayer()
        }
    }

    /**
     * Updates the static route polyline and its features onto the map.
     * If the passed route is null, or it has no nodes, the route
     * will be removed from the map.
     *
     * The polyline shown on the map is from the given directionIndex to
     * the direction at directionIndex + 1
     *
     * If the given sourceIndex is -1, the polyline will be created from the start
     * position of the route to the first static direction
     */
    internal fun updateStaticRouteSegmentMapLibre(route: Route?, sourceIndex: Int?) {
        if (!PointrExecutor.isUiThread()) {
            Plog.e("updateStaticRouteSegmentMapLibre should be called on UI thread")
            executor.runOnUiThread {
                updateStaticRouteSegmentMapLibre(route, sourceIndex)
            }
            return
        }

        val mapFragment = mapWidget.get()?.mapFragment
        val style = mapFragment?.mapLibreMap?.get()?.style

        if (style == null) {
            Plog.e(
                ErrorCategory.MaplibreFailure,
                ErrorCause.NoMaplibreStyle,
            )
            // Listeners are told the geometry is empty on every early return, so they do not keep
            // the previous segment.
            mapWidget.get()?.mapFragment?.onRouteGeometryUpdated(emptyList())
            return
        }

        val routeLayer = style.getLayer("route_default_ptr")
        if (routeLayer == null) {
            Plog.e(
                ErrorCategory.MaplibreFailure,
                ErrorCause.NoRouteLayer,
            )
            mapWidget.get()?.mapFragment?.onRouteGeometryUpdated(emptyList())
            return
        }

        if (route == null || route.nodes.isEmpty()) {
            // Remove the route
            routeLayer.setVisible(false)
            mapWidget.get()?.mapFragment?.onRouteGeometryUpdated(emptyList())
            hidePathPortalLayer()
            return
        }

        val routeSource =
            style.getSourceAs<GeoJsonSource>("source_route_ptr")
        if (routeSource == null) {
            Plog.e(
                ErrorCategory.MaplibreFailure,
                ErrorCause.NoRouteSource,
            )
            routeLayer.setVisible(false)
            mapWidget.get()?.mapFragment?.onRouteGeometryUpdated(emptyList())
            hidePathPortalLayer()
            return
        }

        val nodes: List<RouteNode>
        val currentStaticPosition: Position?

        if (sourceIndex == null || sourceIndex != -1) {
            val direction = route.staticDirections.getOrNull(sourceIndex ?: 0)
            val sourceStartIndex =
                if (direction != null) {
                    // For a transition, the segment starts at the last node of its group, which is
                    // the exit side, so the transition's own nodes are not drawn again.
                    route.nodes.indexOfLast { node ->
                        if (direction.isTransition) {
                            // if start node is a transition, start from the last node of its transition group
                            node.transitionGroupId == direction.transitionInfo.groupId
                        } else {
                            // otherwise start from the node at the direction's position
                            node.position == direction.position
                        }
                    }
                } else {
                    0
                }

            val nextDirection = route.staticDirections.getOrNull((sourceIndex ?: 0) + 1)
            val sourceEndIndex =
                if (nextDirection != null) {
                    // For a transition, the segment ends at the first node of the next group, its
                    // entry side.
                    route.nodes.indexOfFirst { node ->
                        if (nextDirection.isTransition) {
                            // if end node is a transition, end with the first node of its transition group
                            node.transitionGroupId == nextDirection.transitionInfo.groupId
                        } else {
                            // otherwise end with the node at the direction's position
                            node.position == nextDirection.position
                        }
                    }
                } else {
                    -1
                }

            // The segment runs to the route end when the next direction is missing, not found, not
            // after the start, or is the Destination.
            val adjustedEndIndex =
                if (sourceEndIndex != -1 &&
                    sourceEndIndex > sourceStartIndex &&
                    nextDirection?.messageType != DirectionMessageType.Destination
                ) {
                    // Include last node of the segment explicitly and clamp to route.nodes range
                    (sourceEndIndex + 1).coerceAtMost(route.nodes.size)
                } else {
                    route.nodes.size
                }

            // Example: 10 nodes, the direction matches node 3 and the next direction's group first
            // appears at node 6. The segment is subList(3, 7), nodes 3 to 6, so the segment's end
            // node is drawn.
            nodes = route.nodes.subList(sourceStartIndex, adjustedEndIndex).toList()
            currentStaticPosition = nodes.firstOrNull()?.position
        } else { // sourceIndex == -1
            // With sourceIndex -1, the segment goes from the route start up to and including the
            // first static direction. Example: 10 nodes with that direction at node 4 gives nodes
            // 0 to 4. If there is no static direction, the whole route is drawn.
            val upcomingDirection = route.staticDirections.getOrNull(0)

            val upcomingDirectionIndex: Int =
                when {
                    upcomingDirection == null -> -1
                    upcomingDirection.isTransition ->
                        route.nodes.indexOfFirst { node ->
                            val isValidTransition = node.transitionGroupId ==
                                upcomingDirection.transitionInfo.groupId
                            isValidTransition
                        }
                    else ->
                        route.nodes.indexOfFirst { node ->
                            node.position == upcomingDirection.position
                        }
                }

            val sourceEndIndex =
                if (upcomingDirectionIndex != -1 &&
                    upcomingDirection?.messageType != DirectionMessageType.Destination
                ) {
                    // Include last node of the segment explicitly and clamp to route.nodes range
                    (upcomingDirectionIndex + 1).coerceAtMost(route.nodes.size)
                } else {
                    route.nodes.size
                }

            // This position is used only as a last-resort level for the final line.
            currentStaticPosition = route.directionalNodes?.firstOrNull()?.position
            nodes = route.nodes.subList(0, sourceEndIndex)
        }

        // Reverse the direction of the path and build lines of points
        var cNode = nodes.last()
        var cLevel: Level? = cNode.position.level
        var cPoints = mutableListOf(Point.fromLngLat(cNode.position.lon, cNode.position.lat))

        // Set proper levels and build lines of points
        var oLine: MutableList<Feature> = mutableListOf()
        var pNode: RouteNode? = null
        var pLevel: Level? = null
        for (i in nodes.size - 2 downTo 0) {
            cNode = nodes[i]
            val nodeLevel = cNode.position.level
            val isDisconnectedTransition =
                // Consecutive nodes with CustomTransition type code indicates a disconnection
                pNode != null &&
                    NodeType.parse(cNode.typeCode) == NodeType.CustomTransition &&
                    NodeType.parse(pNode.typeCode) == NodeType.CustomTransition &&
                    Utils.computeDistanceAndBearing(
                        GeoPoint(cNode.position.lat, cNode.position.lon),
                        GeoPoint(pNode.position.lat, pNode.position.lon),
                    ).distance > customTransitionDistanceThreshold &&
                    nodeLevel == cLevel
            pNode = cNode

            if (isDisconnectedTransition) {
                val feature = getFeature(pLevel, cPoints)
                oLine.add(feature)
                cPoints = mutableListOf(Point.fromLngLat(cNode.position.lon, cNode.position.lat))
                cLevel = cNode.position.level
                continue
            }

            // add feature to the lines
            if (nodeLevel != cLevel) {
                // set level for the last line that has a level
                if (cLevel == null) {
                    cLevel = nodeLevel
                }
                // generate and add feature if points exists
                if (cPoints.isNotEmpty()) {
                    val feature = getFeature(cLevel, cPoints)
                    oLine.add(feature)
                    cPoints = mutableListOf()
                }
                // set level for the next line and store previous line lavel
                pLevel = cLevel
                cLevel = nodeLevel
            }

            // add the current point to the next or current line
            cPoints.add(Point.fromLngLat(pNode.position.lon, pNode.position.lat))
        }

        // adding the end part of points to the last feature line
        if (cPoints.isNotEmpty()) {
            if (cLevel == null) {
                cLevel = pLevel ?: currentStaticPosition?.level
            }
            val feature = getFeature(cLevel, cPoints)
            oLine.add(feature)
        }

        // update polyline on the map
        routeSource.setGeoJson(FeatureCollection.fromFeatures(oLine))

        // notify the map fragment that the route geometry is updated
        mapWidget.get()?.mapFragment?.onRouteGeometryUpdated(oLine)

        // add transition symbol to map
        val upcomingStaticDirection = route.staticDirections.getOrNull(
            (sourceIndex ?: 0) + 1,
        )

        // No portal symbol is shown when the next step is the destination, and any inter-building
        // marker is hidden as well.
        if (upcomingStaticDirection?.messageType != DirectionMessageType.Destination) {
            addTransitionToMap(
                style = style,
                route = route,
                hasDisconnectedPortal = false,
                nextPortal = upcomingStaticDirection,
            )
        } else {
            hidePathPortalLayer()
            hideInterBuildingTransition()
        }

        // Show the route
        if (routeLayer.visibility.value != "visible") {
            routeLayer.setVisible(true)
        }
    }
}
