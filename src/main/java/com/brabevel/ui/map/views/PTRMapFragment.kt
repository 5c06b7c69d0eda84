/*
 * Hosts a MapLibre map view in a fragment and forwards the fragment lifecycle to it. Once
 * `getMapAsync` delivers the map, it creates the workers, wires the camera, fling and click
 * listeners to them, and runs work queued while the map was missing. `loadMap` asks the site
 * manager for buildings while a timeout job runs. `initializeMapLibreMap` then sets the style on
 * the UI thread, and `onStyleLoaded` restores custom drawings, highlights and filters before
 * advertising the end of loading. The `show` overloads push the site, building and level into
 * `MapDataWorker`, camera calls go to `PTRCameraManager`, and feature and layer calls made before
 * the map exists are handed to `fragmentReadyTaskHandler` to be replayed.
 */
package com.brabevel.ui.map.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.StyleUrlContainer
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.ui.databinding.FragmentMapBinding
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapLayer
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.updateFilter
import com.brabevel.ui.map.workers.CustomDrawingsWorker
import com.brabevel.ui.map.workers.LevelSelectorWorker
import com.brabevel.ui.map.workers.MapDrawableWorker
import com.brabevel.ui.map.workers.LocationWorker
import com.brabevel.ui.map.workers.MapDataWorker
import com.brabevel.ui.map.workers.MapEventsWorker
import com.brabevel.ui.map.workers.TrackingModeWorker
import com.brabevel.ui.map.workers.WayfindingWorker
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import java.text.NumberFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The map host inside the map widget. It owns the MapLibre map view and map, the workers that
 * draw on it, the custom layers and features, the camera requests and the route being shown.
 * Work that needs the map waits on [fragmentReadyTaskHandler] until the map is ready.
 */
class PTRMapFragment : Fragment() {

    /**
     * Zoom bounds applied to the map: the minimum through `minimumZoomLevel`, the maximum when the
     * map arrives.
     */
    companion object {
        const val defaultMinimumZoomLevel: Double = 0.0
        const val defaultMaximumZoomLevel: Double = 24.0
        const val flyOverAnimationDurationInSeconds: Double = 3.0
        const val flyOverAnimationHeading: Double = 0.0

        /**
         * The style's selection layer, kept once a style is loaded so custom symbol layers can
         * be cloned from it.
         */
        internal var defaultLayerForSelection: SymbolLayer? = null

        /**
         * Looked up in each newly loaded style to refill `defaultLayerForSelection`.
         */
        private const val SELECTION_LAYER_ID = "symbol_selected_ptr"
        /**
         * One timeout used twice: for the style url wait and, multiplied by 1000, as 30000 ms for
         * the rendered frame wait.
         */
        private const val DEFAULT_STYLE_URL_TIMEOUT_IN_SECONDS = 30
    }

    /**
     * Listens to the tile and switch steps of showing a building or a level.
     */
    interface PTRMapFragmentListener {
        /**
         * Every callback has an empty default, so an implementer overrides only the steps it
         * needs.
         */
        fun onBuildingReady(building: Building, animationType: PTRMapAnimationType) {}
        fun onBuildingSwitchComplete(building: Building) {}
        fun onLevelReady(level: Level, animationType: PTRMapAnimationType, shouldZoomToLevel: Boolean) {}
        fun onLevelSwitchComplete(level: Level) {}
    }

    /**
     * Held weakly; binding reads, advertising and toast calls go through `get()` and do nothing
     * once the widget is gone.
     */
    var mapWidget: WeakReference<PTRMapWidgetFragment>? = null
    var ptrMapFragmentListener: PTRMapFragmentListener? = null

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`, so it is null outside the view's life.
     */
    internal var mapFragmentBinding: FragmentMapBinding? = null
    /**
     * Null before `onCreateView` and after `onDestroyView`; each lifecycle forward uses `?.`, so
     * it is skipped then.
     */
    var mapView: MapView? = null
        private set
    /**
     * Set only in the `getMapAsync` callback; while it is null, feature and layer calls are queued
     * rather than run.
     */
    var mapLibreMap: WeakReference<MapLibreMap>? = null
        private set

    /**
     * Holds work waiting for the map; `onViewCreated` flushes it with `runPendingOperations` once
     * the map exists.
     */
    internal val fragmentReadyTaskHandler = PendingTasksHandler()
    /**
     * Used to move calls that arrive off the UI thread back onto it.
     */
    internal val executor = PointrExecutor(PTRMapFragment::class.java.toString())

    /**
     * Re-read from the `Pointr` singleton on each access; null when there is no `Pointr` instance.
     */
    internal val configurationManager
        get() = Pointr.getPointr()?.configurationManager

    // workers
    internal var mapDataWorker: MapDataWorker? = null
    /**
     * Every use in this class goes through `?.`, so until a worker is assigned, each call to it is
     * skipped.
     */
    internal var mapEventsWorker: MapEventsWorker? = null
    internal var locationWorker: LocationWorker? = null
    internal var trackingModeWorker: TrackingModeWorker? = null
    internal var wayfindingWorker: WayfindingWorker? = null
    internal var levelSelectorWorker: LevelSelectorWorker? = null
    /**
     * Created eagerly, unlike the other workers, so `onStyleLoaded` can always call `restore` on
     * it.
     */
    internal val customDrawingsWorker = CustomDrawingsWorker()

    // route
    var currentRouteSession: RouteSession? = null
        set(value) {
            // On each assignment the value is mirrored into the wayfinding worker if there is one.
            field = value
            wayfindingWorker?.currentRouteSession = value
        }
    var currentRoute: Route? = null
        set(value) {
            // On each assignment `setRoute` is called on the wayfinding worker;
            // `onRouteGeometryUpdated` uses this to pass null when the drawn route disappears.
            field = value
            wayfindingWorker?.setRoute(value)
        }

    // selections
    val site: Site? get() = mapDataWorker?.site
    /**
     * Read through `mapDataWorker`, so site, building and level are all null until the map is
     * ready.
     */
    val building: Building? get() = mapDataWorker?.building
    val level: Level? get() = mapDataWorker?.level

    /**
     * Draws highlights, quick-access markers and inter-building transitions; made once the map is
     * ready.
     */
    internal var mapDrawableWorker: MapDrawableWorker? = null
    /**
     * Falls back to an empty set while the drawable worker does not exist.
     */
    internal val highlightedFeatures: Set<PTRFeature>
        get() = mapDrawableWorker?.highlightedFeatures ?: emptySet()
    /**
     * Last lists given to `updateFilterForLayers`; they are reapplied on each style load and
     * passed to new custom layers.
     */
    internal var poisToShow: List<Poi>? = null
    internal var poisToHide: List<Poi>? = null
    internal var styledPois: List<Poi>? = null

    /**
     * The feature collections last written to each source, so they can be written again to a
     * newly loaded style.
     */
    internal val mapSourceToFeatures: MutableMap<String, FeatureCollection> = mutableMapOf()

    // zoom
    var buildingOutlineZoomLevel: Double = 17.0
    /**
     * Default zooms: 18 for a location, and 19 when the location is shown with a route.
     */
    var defaultLocationZoomLevel: Double = 18.0
    var defaultLocationZoomLevelForRoute: Double = 19.0

    /**
     * The height the widget's bottom components take over the map, kept clear by the camera.
     */
    val bottomMargin: Int
        get() = mapWidget?.get()?.mapWidgetBinding?.bottomViewsContainer?.height ?: 0
    /**
     * Stored even before the map exists; `onViewCreated` applies the stored value when the map
     * arrives.
     */
    var minimumZoomLevel: Double = defaultMinimumZoomLevel
        set(value) {
            field = value
            mapLibreMap?.get()?.setMinZoomPreference(value)
        }
    /**
     * Both camera reads are null until the map is ready.
     */
    val zoomLevel: Double? get() = mapLibreMap?.get()?.cameraPosition?.zoom
    val rotationalDirection: Double? get() = mapLibreMap?.get()?.cameraPosition?.bearing

    /**
     * Reports `NO_TRACKING` while there is no tracking mode worker.
     */
    val currentTrackingMode: MapTrackingMode
        get() = trackingModeWorker?.currentTrackingMode ?: MapTrackingMode.NO_TRACKING

    // loading
    internal val currentlyLoadingStyleId = AtomicReference<String?>(null)
    /**
     * `onStyleLoaded` sets the loaded id and clears the loading id.
     */
    internal val currentlyLoadedStyleId = AtomicReference<String?>(null)
    /**
     * Reset to false just before `setStyle` and set to true when that style finishes loading.
     */
    internal val wasMapStyleLoaded = AtomicBoolean(false)
    internal val wasMapLoaded = AtomicBoolean(false)
    /**
     * Written only by `waitUntilFramesAreFullyRendered`: true after a frame wait ends without
     * error.
     */
    internal var areAllFramesFullyRendered = false
    /**
     * Each job is replaced on a new request and cancelled by `cancelTasks`.
     */
    internal var urlValidationJob: Job? = null
    internal var loadTileTimeoutJob: Job? = null
    /**
     * Kept so the map-ready callback can set the style requested before the map existed.
     */
    internal var currentStyleUrlContainer: StyleUrlContainer? = null

    // region lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMapBinding.inflate(inflater, container, false)
        mapFragmentBinding = binding
        // MapLibre has to be initialised with a context before a `MapView` is built.
        MapLibre.getInstance(requireContext())
        val view = MapView(requireContext())
        binding.root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The `MapView` has its own lifecycle; it must get `onCreate` here and the later calls
        // from the overrides below.
        view.onCreate(savedInstanceState)
        mapView = view
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The widget is read once, before the asynchronous map request, and that same reference is
        // used when the map arrives.
        val widget = mapWidget?.get()
        mapView?.getMapAsync { map ->
            mapLibreMap = WeakReference(map)
            map.setMinZoomPreference(minimumZoomLevel)
            map.setMaxZoomPreference(defaultMaximumZoomLevel)
            // Idle reports the settled zoom; move reports zoom and bearing on each camera step.
            map.addOnCameraIdleListener {
                mapEventsWorker?.onMapIdle(map.cameraPosition.zoom)
            }
            map.addOnCameraMoveListener {
                mapEventsWorker?.onMapDidZoom(map.cameraPosition.zoom)
                mapEventsWorker?.onMapDidRotate(map.cameraPosition.bearing)
            }
            map.addOnFlingListener { mapEventsWorker?.onMapDidReceiveFling() }
            // Clicks go to the drawable worker, and returning true marks every map click as
            // handled.
            map.addOnMapClickListener { latLng ->
                mapDrawableWorker?.handleMapClick(latLng)
                true
            }
            // Workers that need the map are made only here, before the camera manager starts and
            // queued work runs.
            mapDrawableWorker = MapDrawableWorker(map, this)
            mapDataWorker = MapDataWorker(widget)
            levelSelectorWorker = LevelSelectorWorker()
            PTRCameraManager.start(WeakReference(this))
            // The start operation is handed to the handler before the pending operations are run;
            // without a widget it is not handed over.
            widget?.let { fragmentReadyTaskHandler.handle(StartFragmentReadyPendingOperation(this, it)) }
            fragmentReadyTaskHandler.runPendingOperations()
            // A site may have been asked for before the map was ready.
            currentlyLoadingStyleId.get()?.let { sid ->
                currentStyleUrlContainer?.let { initializeMapLibreMap(sid, it) }
            }
        }
    }

    /**
     * Start and resume go to the map view after `super`; pause and stop go to it before `super`,
     * mirroring the order.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Jobs are cancelled and the loading id cleared first. The map view is destroyed before its
     * references are nulled, and the map and view references end as null, so later calls on them
     * are skipped.
     */
    override fun onDestroyView() {
        cancelTasks()
        mapDataWorker?.stop()
        mapView?.onDestroy()
        mapView = null
        mapLibreMap = null
        mapFragmentBinding = null
        super.onDestroyView()
    }

    // endregion

    // region style loading

    /**
     * Loads the style of the site. The style and metadata urls are asked from the site manager;
     * if none arrives within the configured time the widget shows an invalid url error.
     */
    fun loadMap(siteInternalIdentifier: String?) {
        // A null id returns at once, with no advertising and no timeout.
        val sid = siteInternalIdentifier ?: return
        // A repeated request for the site already loading is ignored; a request for another site
        // replaces the loading id.
        if (currentlyLoadingStyleId.get() == sid) {
            Plog.v("Style for site $sid is already loading")
            return
        }
        currentlyLoadingStyleId.set(sid)
        mapWidget?.get()?.advertise(MapStartLoadingDispatch(this))

        // The same start time goes to the timeout job and to the buildings callback.
        val loadMapStartTime = System.currentTimeMillis()
        val timeout = DEFAULT_STYLE_URL_TIMEOUT_IN_SECONDS
        // Any earlier timeout job is cancelled, so only the latest request can time out.
        urlValidationJob?.cancel()
        urlValidationJob = lifecycleScope.launch {
            // Gets the original nullable argument, not the checked `sid`.
            loadMapTimeout(timeout, loadMapStartTime, siteInternalIdentifier)
        }
        // With no `Pointr` instance there is no buildings callback, and only the timeout job
        // remains.
        Pointr.getPointr()?.siteManager?.getBuildings(
            sid,
            LoadMapBuildingsCallback(System.currentTimeMillis(), loadMapStartTime, this, sid, siteInternalIdentifier)
        )
    }

    /**
     * Sets the style of the map from the given urls and, once it is loaded, restores the custom
     * layers and features and tells the listeners.
     */
    fun initializeMapLibreMap(sid: String?, styleUrlContainer: StyleUrlContainer) {
        // Off the UI thread, the call is re-posted to the UI thread and this one returns.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { initializeMapLibreMap(sid, styleUrlContainer) }
            return
        }
        // Stored before the map check, so `onViewCreated` can set this style once the map arrives.
        currentStyleUrlContainer = styleUrlContainer
        val map = mapLibreMap?.get() ?: run {
            Plog.v("Map is not ready yet, the style of $sid is set once it is")
            return
        }
        // Cleared before the request, so the flag stays false until this style's callback runs.
        wasMapStyleLoaded.set(false)
        map.setStyle(Style.Builder().fromUri(styleUrlContainer.styleJsonUrl)) { style ->
            onStyleLoaded(map, style, sid)
        }
    }

    private fun onStyleLoaded(map: MapLibreMap, style: Style, sid: String?) {
        // Null when the style has no such layer or it is not a symbol layer.
        defaultLayerForSelection = style.getLayer(SELECTION_LAYER_ID) as? SymbolLayer
        currentlyLoadedStyleId.set(sid)
        // Clears the loading id only if it still holds this site. Example: loading A, `loadMap(B)`
        // sets B; when A's style finishes, `compareAndSet(A, null)` fails and B stays marked as
        // loading.
        currentlyLoadingStyleId.compareAndSet(sid, null)
        wasMapStyleLoaded.set(true)
        wasMapLoaded.set(true)
        // Custom drawings, highlights and POI filters are written again because a new style starts
        // without them.
        customDrawingsWorker.restore(map)
        mapDrawableWorker?.restore(style)
        style.updateFilter(level, poisToShow, poisToHide, styledPois)
        mapDataWorker?.updateMapboxLayerZoomLevelsForSite(site)
        mapWidget?.get()?.mapWidgetBinding?.brandView?.setAttribution(style.uri)
        // Style loaded is advertised before end of loading.
        mapWidget?.get()?.advertise(StyleLoadedNotifier(this))
        mapWidget?.get()?.advertise(MapEndLoadingDispatch(this))
    }

    internal fun cancelTasks() {
        urlValidationJob?.cancel()
        urlValidationJob = null
        loadTileTimeoutJob?.cancel()
        loadTileTimeoutJob = null
        currentlyLoadingStyleId.set(null)
    }

    /**
     * True only after a frame wait that ended without error.
     */
    internal fun isMapFullyRendered(): Boolean = areAllFramesFullyRendered

    /**
     * Calls onComplete once the map view has rendered a full frame, or with an error when no
     * full frame comes within the tile timeout.
     */
    internal fun waitUntilFramesAreFullyRendered(onComplete: ((PTRBaseError?) -> Unit)?) {
        // Without a view, completes at once with no error.
        val view = mapView ?: run {
            onComplete?.invoke(null)
            return
        }
        // The flag is true only when the wait ended with a null error.
        val didFinish = WaitUntilFramesDidFinishListener(this) {
            areAllFramesFullyRendered = it == null
            onComplete?.invoke(it)
        }
        view.addOnDidFinishRenderingFrameListener(didFinish)
        // A new wait cancels the previous wait's timeout job.
        loadTileTimeoutJob?.cancel()
        loadTileTimeoutJob = lifecycleScope.launch {
            kotlinx.coroutines.delay(DEFAULT_STYLE_URL_TIMEOUT_IN_SECONDS * 1000L)
            // After 30 s the wait is finished through `completeFrameWait`, given the same listener
            // and callback.
            completeFrameWait(didFinish, onComplete)
        }
    }

    // endregion

    // region show

    fun show(
        site: Site?,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((PTRBaseError?) -> Unit)? = null,
        errorHandler: ((PTRBaseError?) -> Unit)? = null,
    ) {
        // When either the worker or the site is missing, the callback still runs with null.
        val worker = mapDataWorker
        if (worker == null || site == null) {
            (errorHandler ?: onComplete)?.invoke(null)
            return
        }
        worker.show(site)
        // Both paths call `errorHandler` in preference to `onComplete`, always with null, so when
        // both are given `onComplete` is never called.
        worker.focusOnSite(site, shouldZoomLevel = true, animationType = animationType) {
            (errorHandler ?: onComplete)?.invoke(null)
        }
    }

    /**
     * The site is shown before the building, then the camera focuses the building; callbacks work
     * as in the site overload.
     */
    fun show(
        building: Building?,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((PTRBaseError?) -> Unit)? = null,
        errorHandler: ((PTRBaseError?) -> Unit)? = null,
    ) {
        val worker = mapDataWorker
        if (worker == null || building == null) {
            (errorHandler ?: onComplete)?.invoke(null)
            return
        }
        worker.show(building.site)
        worker.show(building)
        worker.focusOnBuilding(building, shouldZoomLevel = true, animationType = animationType) {
            (errorHandler ?: onComplete)?.invoke(null)
        }
    }

    fun show(
        level: Level?,
        shouldZoomLevel: Boolean = true,
        trackingModeChanged: Boolean = false,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        displayInformationLayer: Boolean = true,
        shouldZoomAndPan: Boolean = true,
        fadeInComponents: Boolean = true,
        animationCompletionHandler: ((Any?) -> Unit)? = null,
        completion: ((String?) -> Unit)? = null,
        onComplete: ((PTRBaseError?) -> Unit)? = null,
    ) {
        val worker = mapDataWorker
        // When the worker or the level is missing, all three callbacks run with null.
        if (worker == null || level == null) {
            onComplete?.invoke(null)
            completion?.invoke(null)
            animationCompletionHandler?.invoke(null)
            return
        }
        // Site, then building, then level are shown, so the parents are set before the level.
        worker.show(level.building.site)
        worker.show(level.building)
        // Zoom happens only if both flags are true. Example: `shouldZoomLevel` true with
        // `shouldZoomAndPan` false gives no zoom and no focus.
        worker.show(
            level,
            shouldZoomLevel = shouldZoomLevel && shouldZoomAndPan,
            trackingModeChanged = trackingModeChanged,
            animationType = animationType,
            shouldFocusLevel = shouldZoomAndPan,
        ) { result ->
            onComplete?.invoke(null)
            // A result that is not a String reaches `completion` as null;
            // `animationCompletionHandler` gets the raw result.
            completion?.invoke(result as? String)
            animationCompletionHandler?.invoke(result)
        }
    }

    /**
     * Without a data worker, `onComplete` runs with null; a worker result that is not a
     * `PTRBaseError` is passed on as null.
     */
    internal fun loadTilesForSite(site: Site?, onComplete: ((PTRBaseError?) -> Unit)?) {
        mapDataWorker?.loadSiteTiles(site) { SiteTilesCallback(onComplete, this).invoke(it as? PTRBaseError) }
            ?: onComplete?.invoke(null)
    }

    internal fun loadTilesForBuilding(building: Building?, onComplete: ((PTRBaseError?) -> Unit)?) {
        mapDataWorker?.loadBuildingTiles(building) { BuildingTilesCallback(onComplete, this).invoke(it as? PTRBaseError) }
            ?: onComplete?.invoke(null)
    }

    /**
     * Same pattern for a level: no worker means success, and a non-error result becomes null.
     */
    internal fun loadTilesForLevel(level: Level?, shouldZoomToLevel: Boolean = false, onComplete: ((PTRBaseError?) -> Unit)?) {
        mapDataWorker?.loadLevelTiles(level) { LevelTilesCallback(onComplete, this).invoke(it as? PTRBaseError) }
            ?: onComplete?.invoke(null)
    }

    // endregion

    // region camera

    fun focus(
        latitude: Double,
        longitude: Double,
        bearing: Double = -1.0,
        tilt: Double = -1.0,
        zoom: Double = -1.0,
        padding: DoubleArray? = null,
        animated: Boolean = true,
        onComplete: (PTRBaseError?) -> Unit = {},
    ) {
        // Every argument, the -1.0 defaults included, goes unchanged to the camera manager.
        PTRCameraManager.focus(latitude, longitude, bearing, tilt, zoom, padding, animated, onComplete)
    }

    fun focusOnCoordinate(
        level: Level,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType,
        onComplete: (PTRBaseError?) -> Unit,
    ) {
        // `show(level)` reports null in every path, so the focus always follows; it is animated
        // unless the type is `none`.
        show(level, animationType = animationType) { error ->
            if (error != null) onComplete(error)
            else focus(latitude, longitude, animated = animationType != PTRMapAnimationType.none, onComplete = onComplete)
        }
    }

    fun focusOnCoordinate(
        site: Site,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType,
        onComplete: (PTRBaseError?) -> Unit,
    ) {
        // The trailing lambda binds to the last parameter, `errorHandler`, which `show` calls in
        // preference to `onComplete`, so it still runs.
        show(site, animationType) { error ->
            if (error != null) onComplete(error)
            else focus(latitude, longitude, animated = animationType != PTRMapAnimationType.none, onComplete = onComplete)
        }
    }

    fun zoomToLocation(
        point: GeoPoint,
        padding: DoubleArray = DoubleArray(4),
        onComplete: ((PTRBaseError?) -> Unit)? = null,
    ) {
        // Zooms to the default level; the default padding is four zeros.
        PTRCameraManager.focus(point.lat, point.lon, zoomToDefault = true, padding = padding) { onComplete?.invoke(it) }
    }

    fun scrollToLocation(
        point: GeoPoint,
        zoomLevel: Double?,
        padding: DoubleArray = DoubleArray(4),
        onComplete: ((PTRBaseError?) -> Unit)? = null,
    ) {
        // Any non-null message becomes a generic `MaplibreCameraError`, and the message text is
        // not passed on.
        PTRCameraManager.scrollToLocation(point, zoomLevel, padding = padding) { message ->
            onComplete?.invoke(message?.let { PTRBaseError(ErrorCause.MaplibreCameraError) })
        }
    }

    internal fun animateMapViewToPosition(
        position: Position,
        zoomToDefault: Boolean,
        padding: DoubleArray,
        onComplete: (PTRBaseError?) -> Unit,
    ) {
        PTRCameraManager.focus(position.lat, position.lon, zoomToDefault, padding, onComplete)
    }

    internal fun animateMapViewToPoi(poi: Poi, onAnimationEnd: (PTRBaseError?) -> Unit = {}) {
        // Focuses the POI's position at the default zoom.
        PTRCameraManager.focus(poi.position.lat, poi.position.lon, zoomToDefault = true, onComplete = onAnimationEnd)
    }

    internal fun resetUserInteractionOnUserLocationTracking() {
        // Clears the tracking worker's location flag; nothing happens without a tracking worker.
        trackingModeWorker?.isLocationRetrieved = false
    }

    internal fun handleLevelChange(level: Level) {
        // A level change reuses the POI lists last given to the filter.
        updateFilterForLayers(level, poisToShow, poisToHide, styledPois)
    }

    internal fun handleZoomChange(zoomValue: Double) {
        PTRCameraManager.handleZoomChange()
    }

    // endregion

    // region layers and features

    internal fun updateFilterForLayers(level: Level?, poisToShow: List<Poi>?, poisToHide: List<Poi>?, styledPois: List<Poi>?) {
        // The lists are stored before the thread check, so `onStyleLoaded` and `addLayer` see them
        // even when no style is loaded.
        this.poisToShow = poisToShow
        this.poisToHide = poisToHide
        this.styledPois = styledPois
        // The map takes calls on the UI thread only; levels also come from the data threads.
        if (!PointrExecutor.isUiThread()) return executor.runOnUiThread { mapLibreMap?.get()?.style?.updateFilter(level, poisToShow, poisToHide, styledPois) }
        // On the UI thread the filter is applied directly; with no map or no style the call is
        // skipped.
        mapLibreMap?.get()?.style?.updateFilter(level, poisToShow, poisToHide, styledPois)
    }

    internal fun highlightFeature(feature: PTRFeature) {
        mapDrawableWorker?.highlightFeature(feature)
    }

    internal fun unhighlightFeature(feature: PTRFeature) {
        mapDrawableWorker?.unhighlightFeature(feature)
    }

    internal fun unhighlightAllFeatures() {
        mapDrawableWorker?.unhighlightAllFeatures()
    }

    internal fun showQuickAccessPois(selectedPoi: Poi, pois: List<Poi>) {
        // Markers are numbered with an integer formatter for the default locale.
        mapDrawableWorker?.showQuickAccessPois(selectedPoi, pois, NumberFormat.getIntegerInstance())
    }

    internal fun highlightQuickAccessPoi(poi: Poi) {
        mapDrawableWorker?.highlightQuickAccessPoi(poi)
    }

    internal fun hideQuickAccessPois() {
        mapDrawableWorker?.hideQuickAccessPois()
    }

    internal fun onQuickAccessItemTapped(poi: Poi, number: Int) {
        // The marker is highlighted before the events worker is told of the tap.
        highlightQuickAccessPoi(poi)
        mapEventsWorker?.onMapDidReceiveTapOnQuickAccessMarker(poi, number)
    }

    fun addFeatures(features: List<PTRFeature>, layerIdentifier: String, completion: ((Boolean, String) -> Unit)? = null) {
        // Without a map the same call is queued and replayed once the map exists; `.let { }` turns
        // the queue result into Unit so it can be returned.
        val map = mapLibreMap?.get() ?: return fragmentReadyTaskHandler.handle { addFeatures(features, layerIdentifier, completion) }.let { }
        customDrawingsWorker.addFeatures(map, features, layerIdentifier, completion)
    }

    fun removeFeatures(features: List<PTRFeature>, completion: ((Boolean, String) -> Unit)? = null) {
        val map = mapLibreMap?.get() ?: return fragmentReadyTaskHandler.handle { removeFeatures(features, completion) }.let { }
        customDrawingsWorker.removeFeatures(map, features, completion)
    }

    fun removeCarFeatures(completion: ((Boolean, String) -> Unit)? = null) {
        val map = mapLibreMap?.get() ?: return fragmentReadyTaskHandler.handle { removeCarFeatures(completion) }.let { }
        customDrawingsWorker.removeCarFeatures(map, completion)
    }

    fun addLayer(layer: PTRMapLayer, completion: ((Boolean, String) -> Unit)? = null) {
        val map = mapLibreMap?.get() ?: return fragmentReadyTaskHandler.handle { addLayer(layer, completion) }.let { }
        // The current level and POI lists go with the new layer, so its filter matches the rest of
        // the map.
        customDrawingsWorker.addLayer(map, level, layer, null, poisToShow, poisToHide, styledPois, completion)
    }

    fun removeLayer(layerIdentifier: String, completion: ((Boolean, String) -> Unit)? = null) {
        val map = mapLibreMap?.get() ?: return fragmentReadyTaskHandler.handle { removeLayer(layerIdentifier, completion) }.let { }
        customDrawingsWorker.removeLayer(map, layerIdentifier, completion)
    }

    internal fun showInterBuildingTransition(transition: RouteDirection) {
        mapDrawableWorker?.showInterBuildingTransition(transition)
    }

    internal fun hideInterBuildingTransition() {
        mapDrawableWorker?.hideInterBuildingTransition()
    }

    /**
     * The route line drawn on the map changed; an empty list means no route is drawn.
     */
    internal fun onRouteGeometryUpdated(features: List<Feature>) {
        // Only an empty list clears the route, which also reaches the wayfinding worker through
        // the setter; a non-empty list leaves `currentRoute` as it is.
        if (features.isEmpty()) {
            currentRoute = null
        }
    }

    // endregion

    // region toast messages

    internal fun queueToastMessageModel(toastMessageModel: ToastMessageModel) {
        // Toast calls are forwarded to the widget and dropped once it is gone.
        mapWidget?.get()?.queueToastMessageModel(toastMessageModel)
    }

    internal fun dismissToastMessage(toastMessageModel: ToastMessageModel) {
        mapWidget?.get()?.dismissToastMessage(toastMessageModel)
    }

    internal fun advertiseTrackingModeToastMessage(newMode: MapTrackingMode, previousMode: MapTrackingMode) {
        mapWidget?.get()?.advertiseTrackingModeToastMessage(newMode, previousMode)
    }

    // endregion
}
