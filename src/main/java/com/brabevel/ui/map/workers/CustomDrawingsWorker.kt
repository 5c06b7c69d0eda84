/*
 * Keeps an in-memory record of custom GeoJSON features and custom layers drawn on a MapLibre map,
 * and mirrors the features into the style source "source_custom_features_ptr". Each feature change
 * edits the ptrMapFeatures set first and then rewrites the whole source from it through
 * setSourceGeoJson, so after each successful change the source matches the set. Each stored
 * feature records the internal identifier of its layer, which addFeatures sets and removeLayer and
 * restore match on. Public calls report their outcome through an optional completion taking a
 * success flag and a message, and they stop early when the map has no style.
 */
package com.brabevel.ui.map.workers

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.map.models.PTRMapFeature
import com.brabevel.ui.map.models.PTRMapLayer
import com.brabevel.ui.map.models.PTRMapSymbolLayer
import com.brabevel.ui.map.views.PTRMapFragment
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.FeatureCollection

class CustomDrawingsWorker {

    /**
     * Insertion-ordered set, so the source is rebuilt with features in the order they were first
     * added; lookups by feature identifier scan it linearly instead of relying on set equality.
     */
    private val ptrMapFeatures = linkedSetOf<PTRMapFeature>()
    /**
     * Layers added through addLayer; restore walks them to re-push their features, and removeLayer
     * drops entries by internal identifier.
     */
    private val customLayers = mutableListOf<PTRMapLayer>()

    // region PRIVATE

    /**
     * Sets the GeoJSON data for a given source, based on PTRMapFeatures.
     */
    private fun setSourceGeoJson(sourceCustomFeatures: GeoJsonSource) {
        // Rebuilds the full FeatureCollection on every call instead of patching the source, so the
        // cost grows with the number of stored features.
        sourceCustomFeatures.setGeoJson(FeatureCollection.fromFeatures(ptrMapFeatures.map { it.getMapboxFeature() }.toMutableList()))
    }

    // endregion

    fun addFeatures(
        mapboxMap: MapLibreMap,
        ptrFeatures: List<PTRFeature>,
        layerIdentifier: String,
        completion: ((success: Boolean, message: String) -> Unit)? = null
    ) {
        val style = mapboxMap.style
        // The set is left untouched when the style is missing, so nothing is recorded for a later
        // restore.
        if (style == null) {
            val noMapboxStyle = ErrorCause.NoMaplibreStyle
            Plog.e(ErrorCategory.MaplibreFailure, noMapboxStyle)
            completion?.invoke(false, noMapboxStyle.description)
            return
        }

        // Check if layer exists
        val internalIdentifier = PTRMapLayer.getInternalIdentifier(layerIdentifier)
        // The public identifier is mapped to its internal form before lookup; stored features keep
        // this internal identifier, not the one the caller passed.
        val layer = style.getLayer(internalIdentifier)
            ?: run {
                val message = "Layer with id $layerIdentifier does not exist"
                completion?.invoke(false, message)
                // Features are not recorded unless the target layer already exists in the style,
                // so addLayer has to run for that layer first.
                return
            }

        // Get custom feature source
        val sourceCustomFeatures = (style.getSource("source_custom_features_ptr") as GeoJsonSource?) ?: run {
            val noCustomFeatureSource = ErrorCause.NoSourceCustomFeatures
            Plog.e(ErrorCategory.MaplibreFailure, noCustomFeatureSource)
            completion?.invoke(false, noCustomFeatureSource.description)
            return
        }

        // Add custom features to source
        var sourceHasChanged = false
        // Matching is by feature identifier. Example: with A stored in layer X, a call with A and
        // B for X adds only B and sets the flag, and a call with A for layer Y moves A to Y. A
        // second copy of one identifier in the input finds the first and changes nothing.
        ptrFeatures.forEach { ptrFeature ->
            val existingFeature = ptrMapFeatures.firstOrNull { it.feature.identifier == ptrFeature.identifier }
            if (existingFeature == null) {
                // Sort of add the feature to the list and change sourceHasChanged value
                ptrMapFeatures.add(PTRMapFeature(ptrFeature, internalIdentifier))
                sourceHasChanged = true
            } else if (existingFeature.layerInternalIdentifier != internalIdentifier) {
                existingFeature.layerInternalIdentifier = internalIdentifier // Sort of move the feature to the new layer
                sourceHasChanged = true
            }
        }

        // Notify client if no new features were added
        if (!sourceHasChanged) {
            // A call whose features are all already stored in this layer reports false and does
            // not rewrite the source.
            completion?.invoke(false, "No new features added")
            return
        }

        // Update source
        setSourceGeoJson(sourceCustomFeatures)
        val message = "Features added"
        completion?.invoke(true, message)
    }

    /**
     * Adds a custom layer to the style, applies the level's POI filters and records it for
     * restore; it fails if either its internal identifier or the id of its built MapLibre layer is
     * already in the style.
     */
    fun addLayer(
        mapboxMap: MapLibreMap,
        level: Level?,
        layer: PTRMapLayer,
        belowLayerIdentifier: String? = null,
        visiblePois: List<Poi>?,
        hiddenPois: List<Poi>?,
        styledPois: List<Poi>?,
        completion: ((Boolean, String) -> Unit)? = null
    ) {
        val style = mapboxMap.style

        if (style == null) {
            val noStyleError = ErrorCause.NoMaplibreStyle
            Plog.e(ErrorCategory.MaplibreFailure, noStyleError)
            completion?.invoke(false, noStyleError.description)
            return
        }

        // Check if layer already exists
        val existingLayer = style.getLayer(layer.internalIdentifier)
        if (existingLayer != null) {
            val layerAlreadyExists = ErrorCause.LayerAlreadyExists
            Plog.e(ErrorCategory.MaplibreFailure, layerAlreadyExists)
            completion?.invoke(false, layerAlreadyExists.description)
            return
        }

        // If it's a symbol layer, we need to add the image
        if (layer is PTRMapSymbolLayer) {
            // Registers the symbol layer's icon image in the style before the MapLibre layer is
            // built and inserted.
            layer.setIconImage(style)
        }

        // Check if layer exists in the map style
        val mapboxLayer = layer.getMapboxLayer()
        // Second duplicate check, this time on the id of the built MapLibre layer, which is looked
        // up separately from internalIdentifier.
        val mapboxLayerExists = style.getLayer(mapboxLayer.id)
        if (mapboxLayerExists != null) {
            val layerAlreadyExists = ErrorCause.LayerAlreadyExists
            Plog.e(ErrorCategory.MaplibreFailure, layerAlreadyExists)
            completion?.invoke(false, layerAlreadyExists.description)
            return
        }

        Plog.i("Layer ${layer.identifier} does not exist. Adding new layer")
        if (belowLayerIdentifier != null) {
            // The caller passes the public identifier; the _ptr suffix is appended here to name
            // the style layer to insert under.
            style.addLayerBelow(mapboxLayer, "${belowLayerIdentifier}_ptr")
        } else {
            // Try to use defaultLayerForSelection if possible, if not then simply add the layer on top
            if (PTRMapFragment.defaultLayerForSelection != null) {
                // Without an explicit anchor, custom layers go above the fragment's selection
                // layer when one is set, and on top of the style otherwise.
                style.addLayerAbove(mapboxLayer, PTRMapFragment.defaultLayerForSelection!!.id)
            } else {
                style.addLayer(mapboxLayer)
            }
        }

        // Update level with POI filters
        layer.updateLevel(level, visiblePois, hiddenPois, styledPois)

        // Add layer to custom layers
        customLayers.add(layer)

        val message = "Layer ${layer.identifier} added successfully"
        completion?.invoke(true, message)
    }

    /**
     * Linear scan by identifier; returns null when no stored feature matches.
     */
    fun getFeature(id: String): PTRFeature? = ptrMapFeatures.firstOrNull { it.feature.identifier == id }?.feature

    /**
     * Removes all features except car features from the custom source
     */
    fun removeAllFeatures(
        mapboxMap: MapLibreMap,
        completion: ((Boolean, String) -> Unit)? = null
    ) {
        val style = mapboxMap.style
        if (style == null) {
            completion?.invoke(false, ErrorCause.NoMaplibreStyle.description)
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return
        }
        val sourceCustomFeatures = (style.getSource("source_custom_features_ptr") as GeoJsonSource?) ?: run {
            completion?.invoke(false, ErrorCause.NoSourceCustomFeatures.description)
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
            return
        }
        // Features whose typeCode is mark-my-car are kept; the source is rewritten even when
        // nothing was removed.
        ptrMapFeatures.removeAll { it.feature.typeCode != "mark-my-car" }
        setSourceGeoJson(sourceCustomFeatures)
        val message = "All features removed"
        completion?.invoke(true, message)
    }

    /**
     * Removes all features with the type code "mark-my-car" from the custom source
     */
    fun removeCarFeatures(
        mapboxMap: MapLibreMap,
        completion: ((Boolean, String) -> Unit)? = null
    ) {
        val style = mapboxMap.style
        if (style == null) {
            val noStyleError = ErrorCause.NoMaplibreStyle
            Plog.e(ErrorCategory.MaplibreFailure, noStyleError)
            completion?.invoke(false, noStyleError.description)
            return
        }
        val sourceCustomFeatures = (style.getSource("source_custom_features_ptr") as GeoJsonSource?) ?: run {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
            return
        }
        // removeAll returns true only if something was dropped, so the source is rewritten only
        // when the set changed, while completion reports success either way.
        if (ptrMapFeatures.removeAll { it.feature.typeCode == "mark-my-car" }) {
            setSourceGeoJson(sourceCustomFeatures)
        }
        val message = "Car features removed"
        completion?.invoke(true, message)
    }

    /**
     * Removes the given features, except those with the type code "mark-my-car", from the custom source
     */
    fun removeFeatures(
        mapboxMap: MapLibreMap,
        ptrFeatures: List<PTRFeature>,
        completion: ((Boolean, String) -> Unit)? = null
    ) {
        val style = mapboxMap.style
        if (style == null) {
            val noStyleError = ErrorCause.NoMaplibreStyle

            Plog.e(ErrorCategory.MaplibreFailure, noStyleError)
            completion?.invoke(false, noStyleError.description)
            return
        }

        val sourceCustomFeatures = (style.getSource("source_custom_features_ptr") as GeoJsonSource?) ?: run {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
            return
        }

        // The car filter reads the type code of the passed features, and removal then matches
        // stored features by identifier alone. Example: passing ids a (typeCode poi) and b
        // (typeCode mark-my-car) removes only the stored feature with id a.
        val ptrFeaturesIds = ptrFeatures.filter { it.typeCode != "mark-my-car" }.map { it.identifier }
        if (ptrMapFeatures.removeAll { ptrFeaturesIds.contains(it.feature.identifier) }) {
            setSourceGeoJson(sourceCustomFeatures)
        }
        val message = "Features removed"
        completion?.invoke(true, message)
    }

    /**
     * Removes a layer from the map and removes its features from the custom source if the custom source exists
     */
    fun removeLayer(
        mapboxMap: MapLibreMap,
        layerIdentifier: String,
        completion: ((Boolean, String) -> Unit)? = null
    ) {
        // An exception from any style call is caught and only logged; completion is not invoked in
        // that case.
        try {
            val style = mapboxMap.style
            if (style == null) {
                val noStyleError = ErrorCause.NoMaplibreStyle
                Plog.e(ErrorCategory.MaplibreFailure, noStyleError)
                completion?.invoke(false, noStyleError.description)
                return
            }

            // Must produce the same form addFeatures stored, so the features tied to this layer
            // are found.
            val internalIdentifier = PTRMapLayer.getInternalIdentifier(layerIdentifier)

            (style.getSource("source_custom_features_ptr") as GeoJsonSource?)?.also {
                // Remove features with layer identifier
                val iterator = ptrMapFeatures.iterator()
                // Explicit iterator removal drops every feature tied to this layer in one pass
                // over the set.
                while (iterator.hasNext()) {
                    val mapFeature = iterator.next()
                    if (mapFeature.layerInternalIdentifier == internalIdentifier) {
                        iterator.remove()
                    }
                }

                setSourceGeoJson(it)
                // Features are already cleared from the set and the source at this point, so a
                // failed layer removal still leaves that layer's features gone.
                val customFeatureLayerRemoved = style.removeLayer(internalIdentifier)
                if (customFeatureLayerRemoved.not()) {
                    val message = "Unable to remove layer: $layerIdentifier"
                    Plog.w(message)
                    completion?.invoke(false, message)
                    return
                }

                // Delete layer from the list of custom layers
                customLayers.removeIf { it.internalIdentifier == internalIdentifier }

                val message = "Layer $layerIdentifier removed successfully"
                completion?.invoke(
                    true,
                    message
                )
            }
        } catch (e: Exception) {
            Plog.e("Error while removing layer: ${e.localizedMessage}")
        }
    }

    /**
     * Restores the features of the custom layers.
     */
    fun restore(mapLibreMap: MapLibreMap) {
        (mapLibreMap.style?.getSource("source_custom_features_ptr") as GeoJsonSource?)?.let { setSourceGeoJson(it) }
        // The source is first rewritten from the stored set, then each recorded layer is passed
        // back through addFeatures with only the features tied to its internal identifier; that
        // call re-checks the style, the layer and the source, and its result is only logged.
        customLayers.forEach { ptrMapLayer ->
            addFeatures(
                mapboxMap = mapLibreMap,
                ptrFeatures = ptrMapFeatures.filter { it.layerInternalIdentifier == ptrMapLayer.internalIdentifier }.map { it.feature },
                layerIdentifier = ptrMapLayer.identifier,
                completion = { success, message ->
                    if (success.not()) {
                        Plog.w("Error while restoring features: $message for layer ${ptrMapLayer.identifier}")
                    } else {
                        Plog.i("Features restored successfully for layer ${ptrMapLayer.identifier}")
                    }
                }
            )
        }
    }
}
