/*
 * Keeps a MapLibre map's GeoJSON sources and layer visibility in step with UI state, and turns map
 * taps into events on the fragment's mapEventsWorker. The state covered is highlighted features,
 * numbered quick-access markers and an inter-building transition marker. Each change builds a
 * FeatureCollection, records it in the fragment's mapSourceToFeatures map under the source id,
 * then pushes it into the style's source, so restore can replay everything onto a given style. The
 * map and fragment are held weakly; when either is gone, most calls do nothing or only log.
 * Highlight changes go through a synchronized set and are rebuilt on the UI thread.
 */
package com.brabevel.ui.map.workers

import com.google.gson.JsonObject
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.ui.map.models.isBuildingOutline
import com.brabevel.ui.map.models.isCar
import com.brabevel.ui.map.models.isPTRLayer
import com.brabevel.ui.map.models.isQuickAccess
import com.brabevel.ui.map.models.isRouteLayer
import com.brabevel.ui.map.models.isSiteOutline
import com.brabevel.ui.map.models.setVisible
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.util.extensions.getMapFeature
import com.brabevel.ui.util.extensions.selectedImageName
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.UUID
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

/**
 * Holds the map and fragment only through weak references, so this worker does not keep either of
 * them reachable.
 */
class MapDrawableWorker(
    mapboxMap: MapLibreMap,
    mapFragment: PTRMapFragment
) {

    private val mapboxMap: WeakReference<MapLibreMap?> = WeakReference(mapboxMap)
    /**
     * Shared between threads; every access in this class locks on the set itself.
     * setSourceForHighlightedFeatures renders its whole content into the selected source.
     */
    internal val highlightedFeatures = mutableSetOf<PTRFeature>()
    private val mapFragmentWeakRef = WeakReference(mapFragment)
    /**
     * Read once when the worker is built, so tap positions and tap logging use the fragment's
     * level as it was at construction.
     */
    private val mapLevel: Level? = mapFragmentWeakRef.get()?.level
    /**
     * Current quick-access markers. showQuickAccessPois and hideQuickAccessPois replace it, and
     * highlightQuickAccessPoi edits its features in place before republishing it.
     */
    private var quickAccessCollection: FeatureCollection =
        FeatureCollection.fromFeatures(listOf<Feature>())


    /**
     * Returns the source with id source_selected_ptr, or null if the map is gone (not logged) or
     * the style or source is missing (logged).
     */
    private fun getSelectedSource(): GeoJsonSource? {
        val mapboxMap = mapboxMap.get() ?: return null

        // Ensure the style is loaded
        val style = mapboxMap.style
        if (style == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return null
        }

        // Retrieve the source using the source ID
        val source = style.sources.find { it.id == "source_selected_ptr" }
        if (source == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceSelected)
            return null
        }

        return source as GeoJsonSource
    }

    /**
     * Rebuilds the selected source from the full highlighted set on every call rather than
     * applying a single change.
     */
    private fun setSourceForHighlightedFeatures() {
        // Off the UI thread the call re-posts itself through the fragment's executor; if the
        // fragment has already been released, the update is dropped.
        if (!PointrExecutor.isUiThread()) {
            mapFragmentWeakRef.get()
                ?.executor
                ?.runOnUiThread {
                    setSourceForHighlightedFeatures()
                }
        } else {
            val features = mutableListOf<Feature>()
            // Copies the set under the lock and iterates the copy, so other threads can add or
            // remove while features are being built.
            synchronized(highlightedFeatures) { highlightedFeatures.toList() }.forEach { feature ->
                val level = feature.position.level
                // A feature without a level has no site, building or level index to attach, so it
                // is logged and left out of the collection.
                val mapboxFeature: Feature? = when (level) {
                    null -> {
                        Plog.w("POI without level!!! Cannot highlight")
                        null
                    }

                    else -> {
                        Plog.v("Highlighting: ${feature.name} x ${feature.identifier}")
                        val bid = level.building.identifier
                        val sid = level.building.site.identifier
                        val lat = feature.position.lat
                        val lon = feature.position.lon
                        val index = level.index

                        val geometry = Point.fromLngLat(lon, lat)
                        // A new random id is made on each rebuild, so map feature ids change every
                        // time the highlight set is redrawn.
                        Feature.fromGeometry(
                            geometry,
                            JsonObject(),
                            UUID.randomUUID().toString()
                        )
                            .apply {
                                addStringProperty("name", feature.name)
                                // fid and sid are the keys that handleMapClick reads back to
                                // resolve a tap on this feature.
                                addStringProperty("fid", feature.identifier)
                                addStringProperty("sid", sid)
                                addStringProperty("bid", bid)
                                addNumberProperty("lvl", index)
                                addStringProperty("typeCode", feature.typeCode)
                                addStringProperty("image-name_ptr", feature.selectedImageName)
                            }
                    }
                }

                mapboxFeature?.let { feature ->
                    features.add(feature)
                }
            }

            // When the source cannot be found, the collection is neither recorded nor shown.
            getSelectedSource()?.let {
                FeatureCollection.fromFeatures(features).apply {
                    // Recorded before it is applied, so restore can later reapply the same
                    // highlight collection.
                    mapFragmentWeakRef.get()?.mapSourceToFeatures?.put(it.id, this)
                    it.setGeoJson(this)
                }
            }
        }
    }

    /**
     * Publishes quickAccessCollection to source_quick-access_ptr and records it for restore; a
     * missing source is logged and nothing is recorded.
     */
    private fun updateQuickAccessSource(style: Style) {
        val source = style.getSourceAs<GeoJsonSource>("source_quick-access_ptr")
        if (source == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessSource)
            return
        }

        mapFragmentWeakRef.get()?.mapSourceToFeatures?.put(source.id, quickAccessCollection)
        source.setGeoJson(quickAccessCollection)
    }

    /**
     * Resolves a tap to the first matching map feature, falling back to a plain position tap when
     * none claims it.
     */
    fun handleMapClick(latLng: LatLng) {
        mapboxMap.get()?.let { mapboxMap ->

            val screenPoint = mapboxMap.projection.toScreenLocation(latLng)
            val style = mapboxMap.style
            val quickAccessSymbol: SymbolLayer? = style?.getLayerAs("symbol_quick-access_ptr")
            // While the quick-access symbol layer is visible, only that layer is queried, so other
            // PTR layers under the markers cannot take the tap; otherwise every visible PTR layer
            // is queried.
            val quickAccessLayerIds = if (quickAccessSymbol?.visibility?.value == "visible") {
                listOf("symbol_quick-access_ptr")
            } else {
                (mapboxMap.style)?.layers
                    ?.filter { it.isPTRLayer && it.visibility.value == "visible" }
                    ?.map { it.id }
                    ?.toSet() ?: emptyList()
            }
            val features = mapboxMap.queryRenderedFeatures(
                screenPoint,
                *quickAccessLayerIds.toTypedArray()
            )

            mapFragmentWeakRef.get()?.let innerLet@ { mapFragment: PTRMapFragment ->

                features.reversed().forEach inner@ { feature: Feature ->
                    val featureId = feature.getProperty("fid")?.asString
                        ?: return@inner

                    // A plain return inside this inline forEach leaves handleMapClick entirely,
                    // while return@inner only moves on to the next feature. A car tap always ends
                    // handling, even when no myCarFeature exists and no event is sent.
                    if (feature.isCar()) {
                        Pointr.getPointr()?.myCarFeature?.let { myCar ->
                            mapFragment.mapEventsWorker?.onMapDidReceiveTapOnCar(myCar)
                        }
                        return
                    }

                    // Custom drawings are checked before site, building and POI handling, so a
                    // custom feature sharing an fid wins.
                    mapFragment.customDrawingsWorker.getFeature(featureId)
                        ?.let { customFeature ->
                            mapFragment.mapEventsWorker?.onMapDidReceiveTapOnFeature(customFeature)
                            return
                        }

                    // For site outlines the fid is the site identifier itself.
                    if (feature.isSiteOutline()) {
                        Pointr.getPointr()
                            ?.siteManager
                            ?.getSite(featureId)
                            ?.let { site ->
                                mapFragment.mapEventsWorker?.onMapDidReceiveTapOnSite(site)
                            }
                        return
                    }

                    // Every case below needs a site id, so features without sid are skipped.
                    val siteId = feature.getProperty("sid")?.asString
                        ?: return@inner
                    // Buildings are looked up by the pair of site id and fid.
                    if (feature.isBuildingOutline()) {
                        Pointr.getPointr()
                            ?.siteManager
                            ?.getBuilding(siteId, featureId)
                            ?.let { building ->
                                mapFragment.mapEventsWorker?.onMapDidReceiveTapOnBuilding(building)
                            }
                        return
                    }

                    // For quick-access markers, eid carries the POI identifier and name carries
                    // the shown number; for example a marker labelled "3" yields index 3.
                    if (feature.isQuickAccess()) {
                        val poiId = feature.getProperty("eid")?.asString
                            ?: return@inner
                        val name = feature.getProperty("name")?.asString
                            ?: return@inner
                        // The label is parsed with the system locale's NumberFormat, so locale
                        // digits produced by showQuickAccessPois can be read back; without a
                        // context the label goes straight to toInt.
                        val index = mapFragment.context?.let { context ->
                            val format = NumberFormat.getInstance(
                                Pointr.getSystemLocale(context)
                            )
                            try {
                                format.parse(name)?.toInt() ?: name.toInt()
                            } catch (ex: java.lang.NumberFormatException) {
                                Plog.e("Could not parse number from string due to: ${ex.message}")
                                // An unparseable label is reported as index 0.
                                0
                            }
                        } ?: name.toInt()

                        // Without a known site the tap is handled as a regular POI tap below
                        val site = Pointr.getPointr()
                            ?.siteManager
                            ?.getSite(siteId)
                        if (site != null) {
                            // A known site whose POI cannot be found skips this feature instead of
                            // falling through.
                            val poi = Pointr.getPointr()
                                ?.poiManager
                                ?.getPoiByIdentifier(site, poiId)
                                ?: return@inner
                            mapFragment.mapEventsWorker
                                ?.onMapDidReceiveTapOnQuickAccessMarker(poi, index)
                            return
                        }
                    }

                    Plog.v(
                        "map drawable tap on feature: $featureId in site: $siteId in level: ${mapLevel?.index} in building: ${mapLevel?.building?.identifier}"
                    )
                    Pointr.getPointr()
                        ?.siteManager
                        ?.getSite(siteId)
                        ?.let { site ->
                            Pointr.getPointr()
                                ?.poiManager
                                ?.getPoiByIdentifier(site, featureId)
                                ?.let { poi ->
                                    val poisToShowNotEmpty =
                                        mapFragment.poisToShow?.isNotEmpty() ?: false
                                    // A POI tap is reported when poisToShow is null or empty, or
                                    // when it contains the POI; with a non-empty list lacking the
                                    // POI, the loop goes on to the next feature.
                                    if (
                                        !poisToShowNotEmpty ||
                                        mapFragment.poisToShow?.contains(poi) == true
                                    ) {
                                        mapFragment.mapEventsWorker?.onMapDidReceiveTapOnPoi(poi)
                                        return
                                    }
                                }
                        }
                }

                // Reached only when no feature returned above, so the tap is reported as a bare
                // position.
                val lat = latLng.latitude
                val lon = latLng.longitude

                val geoPoint = GeoPoint(lat, lon)

                // Starts as an outdoor position with no site, building or level.
                var position = CalculatedPosition(
                    lat,
                    lon,
                    null,
                    null,
                    null,
                    CalculatedPosition.PositionType.OUTDOOR
                )

                mapLevel?.let {

                    val level = mapLevel
                    // If the point is inside the stored level's geometry, the position becomes
                    // indoor with that level's building and site; otherwise, if it is inside the
                    // site's geometry, it becomes outdoor with the site only. Outside both it
                    // stays the bare outdoor position.
                    if (level.geometry.isInside(geoPoint)) {
                        val building = level.building
                        val site = building.site
                        position = CalculatedPosition(
                            lat,
                            lon,
                            site,
                            building,
                            level,
                            CalculatedPosition.PositionType.INDOOR
                        )
                    } else {
                        val building = level.building
                        val site = building.site
                        if (site.geometry.isInside(geoPoint)) {
                            position = CalculatedPosition(
                                lat,
                                lon,
                                site,
                                null,
                                null,
                                CalculatedPosition.PositionType.OUTDOOR
                            )
                        }
                    }
                }

                mapFragment.mapEventsWorker?.onMapDidReceiveTap(position)
                return
            }
        }
    }

    /**
     * Hides the transition layer and empties its source; a missing layer returns before the source
     * is cleared.
     */
    fun hideInterBuildingTransition() {
        Plog.v("Hiding inter-building transition")

        mapboxMap.get()?.let { mapboxMap ->
            mapboxMap.style?.let style@ { style: Style ->
                style.getLayerAs<SymbolLayer>("symbol_transitions_ptr")?.setVisible(false)
                    ?: run {
                        Plog.w("Could not get layer: `symbol_transitions_ptr` for inter-building transition")
                        return
                    }

                val source = style.getSourceAs<GeoJsonSource>("source_transitions_ptr")
                    ?: run {
                        Plog.w("Could not get source: `source_transitions_ptr` for inter-building transition")
                        return
                    }

                // Clear the source data to hide the transition
                val featureCollection = FeatureCollection.fromFeatures(
                    listOf<Feature>()
                )
                // An empty collection is recorded so restore replays the hidden state instead of
                // an old transition.
                mapFragmentWeakRef.get()?.mapSourceToFeatures
                    ?.put(source.id, featureCollection)
                source.setGeoJson(featureCollection)

                Plog.v("Inter-building transition is hidden")

                // Returning here skips the final warning, which is logged only when the map or its
                // style is unavailable.
                return
            }
        }

        Plog.w("Could not get style for inter-building transition")
    }

    /**
     * Undoes showQuickAccessPois. Both quick-access layers must exist; if either is missing,
     * nothing is changed.
     */
    fun hideQuickAccessPois() {

        mapboxMap.get()?.let { mapboxMap ->
            mapboxMap.style?.let style@{ style ->
                val quickAccessLayer = style.getLayerAs<SymbolLayer>("symbol_quick-access_ptr")
                    ?: run {
                        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
                        return
                    }

                val quickAccessSelectedLayer = style.getLayerAs<SymbolLayer>("symbol_quick-access-selected_ptr")
                    ?: run {
                        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
                        return
                    }

                // Route layers are left as they are. The two quick-access layers are hidden after
                // this loop, so they end hidden even if the loop turned them on.
                style.layers.forEach { layer ->
                    if (layer.isPTRLayer && !layer.isRouteLayer) {
                        layer.setVisible(true)
                    }
                }

                quickAccessLayer.setVisible(false)
                quickAccessSelectedLayer.setVisible(false)

                // Clearing the collection also discards any selection made by
                // highlightQuickAccessPoi.
                quickAccessCollection = FeatureCollection.fromFeatures(listOf())
                updateQuickAccessSource(style)

                return
            }
        }

        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
    }

    /**
     * Adds the feature under the set lock, then redraws the whole selected source.
     */
    fun highlightFeature(ptrFeature: PTRFeature) {
        synchronized(highlightedFeatures) { highlightedFeatures.add(ptrFeature) }
        setSourceForHighlightedFeatures()
    }

    /**
     * Moves the selected marker by editing the current features in place: the first feature on the
     * selected layer id goes back to the normal one, and the feature whose eid matches the POI
     * moves to the selected layer. If the POI is not among the markers, the old selection is still
     * cleared.
     */
    fun highlightQuickAccessPoi(poi: Poi) {
        val quickAccessFeatures = quickAccessCollection.features()

        if (quickAccessFeatures != null) {
            val selectedPoi = quickAccessFeatures.firstOrNull { feature ->
                feature.getStringProperty("customLayerId") == "symbol_quick-access-selected_ptr"
            }

            selectedPoi?.addStringProperty("customLayerId", "symbol_quick-access_ptr")

            val clickedPoi = quickAccessFeatures.firstOrNull { feature ->
                feature.getStringProperty("eid") == poi.identifier
            }

            clickedPoi?.addStringProperty("customLayerId", "symbol_quick-access-selected_ptr")
            // Without a loaded style the in-place edits stay in quickAccessCollection and are
            // shown on the next publish.
            mapboxMap.get()?.let { mapboxMap ->
                val style = mapboxMap.style ?: return
                updateQuickAccessSource(style)
            }
        }
    }

    /**
     * Replays every recorded collection onto the given style. Source ids missing from it are added
     * as new GeoJSON sources with the recorded data; existing ones get their data replaced. Layer
     * visibility is not touched here.
     */
    fun restore(style: Style) {
        mapFragmentWeakRef.get()?.mapSourceToFeatures?.forEach { entry ->
            val source = style.getSourceAs<GeoJsonSource>(entry.key)
            if (source == null) {
                style.addSource(GeoJsonSource(entry.key, entry.value))
            } else {
                source.setGeoJson(entry.value)
            }
        }
    }

    fun showInterBuildingTransition(routeDirection: RouteDirection) {
        Plog.v("Transition: ${routeDirection.message}")

        val message = routeDirection.message
        // The marker is placed at the route direction's position and carries its message as a
        // property.
        val transitionPositioned = routeDirection.position

        val lat = transitionPositioned.lat
        val lon = transitionPositioned.lon

        val geometry = Point.fromLngLat(lon, lat)
        val feature = Feature.fromGeometry(
            geometry,
            JsonObject(),
            UUID.randomUUID().toString()
        )

        // Missing level, building or site fall back to PositioningTypes.INVALID_INTEGER and a
        // fixed id string, so the feature always has lvl, bid and sid properties.
        val index = transitionPositioned.level?.index ?: PositioningTypes.INVALID_INTEGER
        val bid = transitionPositioned.building?.identifier ?: "00000000-0000-0000-0000-000000000000"
        val sid = transitionPositioned.site?.identifier ?: "00000000-0000-0000-0000-000000000000"

        feature.addNumberProperty("lvl", index)
        feature.addStringProperty("bid", bid)
        feature.addStringProperty("sid", sid)
        feature.addStringProperty("message", message)

        // The layer is made visible before the source is looked up, so a missing source leaves the
        // layer visible with its earlier data.
        mapboxMap.get()?.let { mapboxMap ->
            mapboxMap.style?.let style@{ style ->

                style.getLayerAs<SymbolLayer>("symbol_transitions_ptr")?.setVisible(true)
                    ?: run {
                        Plog.w("Could not get layer: symbol_transitions_ptr")
                        return
                    }

                val source = style.getSourceAs<GeoJsonSource>("source_transitions_ptr")
                    ?: run {
                        Plog.w(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceTransitions)
                        return
                    }

                // Replace the source data with the single transition feature
                FeatureCollection.fromFeature(feature)
                    .let { collection ->
                        mapFragmentWeakRef.get()
                            ?.mapSourceToFeatures
                            ?.put(source.id, collection)

                        // The source ends up holding only this one feature; any earlier transition
                        // marker is replaced.
                        source.setGeoJson(collection)
                    }

                return
            }
        }

        Plog.w("Could not get style for interbuilding portal")
    }

    /**
     * An empty list returns at once, without logging and without changing the map.
     */
    fun showQuickAccessPois(selectedPoi: Poi, poiList: List<Poi>, numberFormat: NumberFormat?) {
        if (poiList.isEmpty()) {
            return
        }

        mapboxMap.get()?.let { mapboxMap ->
            mapboxMap.style?.let style@{ style ->
                val quickAccessLayer = style.getLayerAs<SymbolLayer>("symbol_quick-access_ptr")
                    ?: run {
                        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
                        return
                    }

                val quickAccessSelectedLayer = style.getLayerAs<SymbolLayer>("symbol_quick-access-selected_ptr")
                    ?: run {
                        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
                        return
                    }


                // Each POI is labelled with its 1-based position, formatted by numberFormat when
                // one is given; for example the third POI gets "3". The POI whose identifier
                // matches selectedPoi goes on the selected layer id, and the identifier is copied
                // onto the feature so taps and highlightQuickAccessPoi can find the POI again.
                val features = poiList
                    .withIndex()
                    .map { indexedValue ->

                        val customLayerId = if (selectedPoi.identifier == indexedValue.value.identifier) {
                            quickAccessSelectedLayer.id
                        } else {
                            quickAccessLayer.id
                        }

                        PTRFeature(
                            name = numberFormat?.format(indexedValue.index + 1)
                                ?: (indexedValue.index + 1).toString(),
                            typeCode = "quick-access",
                            geometry = GeoPoint(
                                indexedValue.value.position.lat,
                                indexedValue.value.position.lon
                            ),
                            position = indexedValue.value.position,

                            ).apply { identifier = indexedValue.value.identifier }.getMapFeature(customLayerId)

                    }
                    .map { entity -> entity.getMapboxFeature() }

                // The old collection is replaced as a whole, so markers from a previous list do
                // not remain.
                quickAccessCollection = FeatureCollection.fromFeatures(features)
                updateQuickAccessSource(style)

                // Every PTR symbol layer is hidden first and the two quick-access layers are shown
                // afterwards; in the other order they would be hidden again if they count as PTR
                // layers.
                style.layers.forEach { layer ->
                    if (layer.isPTRLayer && layer is SymbolLayer) {
                        layer.setVisible(false)
                    }
                }
                quickAccessLayer.setVisible(true)
                quickAccessSelectedLayer.setVisible(true)

                return
            }
        }

        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
    }

    /**
     * Empties the set under the lock, then redraws, leaving the selected source with an empty
     * collection.
     */
    fun unhighlightAllFeatures() {
        synchronized(highlightedFeatures) { highlightedFeatures.clear() }
        setSourceForHighlightedFeatures()
    }

    fun unhighlightFeature(feature: PTRFeature) {
        // Removes by identifier, so every entry sharing the given feature's identifier is dropped,
        // not just an equal instance.
        synchronized(highlightedFeatures) { highlightedFeatures.removeAll { it.identifier == feature.identifier } }
        setSourceForHighlightedFeatures()
    }

}
