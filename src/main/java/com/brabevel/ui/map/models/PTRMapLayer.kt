package com.brabevel.ui.map.models

import com.brabevel.core.management.models.Level
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

/**
 * An abstract class that bundles logic between all the PTR layer classes.
 *
 * Implementors will be allowed to do custom drawing on the map programmatically.
 *
 * @property identifier The built-in identifier of the layer.
 * @property maxZoom A float that represents the maximum zoom level up to which the layer will be
 *  visible.
 * @property minZoom A float that represents the minimum zoom level at which the layer will be
 *  visible.
 */
abstract class PTRMapLayer(
    open val identifier: String = UUID.randomUUID().toString()
) {
    companion object {
        /**
         * Random per process, so internal identifiers differ between app runs. Only layers built
         * in this process match isCustomDrawingLayer.
         */
        private val CUSTOM_DRAWING_PREFIX = UUID.randomUUID().toString()

        /**
         * Returns the internal identifier of the layer.
         *
         * This identifier is used as the Mapbox identifier of the layer.
         *
         * @return A string that represents the Mapbox identifier of the layer.
         */
        fun getInternalIdentifier(identifier: String): String =
            "${CUSTOM_DRAWING_PREFIX}_${identifier}_ptr"

        /**
         * Gets the source ID of the given layer.
         *
         * This method uses the type of the given layer to get its source ID.
         *
         * @param layer The layer on which the method is called on.
         * @return A string that represents the source ID of the layer or an empty string.
         */
        internal fun getLayerSourceId(layer: Layer): String = when (layer) {
            is SymbolLayer -> layer.sourceId
            is FillLayer -> layer.sourceId
            is FillExtrusionLayer -> layer.sourceId
            is CircleLayer -> layer.sourceId
            is LineLayer -> layer.sourceId
            is HeatmapLayer -> layer.sourceId
            else -> ""
        }

        /**
         * Checks if the given layer is a custom drawing layer, by the prefix of its identifier.
         *
         * @param layer The layer to check.
         * @return A boolean indicating if the given layer is a custom drawing layer.
         */
        internal fun isCustomDrawingLayer(layer: Layer): Boolean =
            layer.id.startsWith(CUSTOM_DRAWING_PREFIX)
    }

    /**
     * Stays null until the subclass's getMapboxLayer runs. Until then, setters, setVisible and
     * updateLevel change nothing on the map.
     */
    var mapboxLayer: Layer? = null

    /**
     * Gets the internal identifier of the layer.
     *
     * This serves as the ID of the drawing on the map.
     */
    val internalIdentifier: String by lazy {
        // Lazy so the identifier is read after construction. Subclasses override it, and reading
        // it in the base initializer would see the subclass's field before it is assigned.
        Companion.getInternalIdentifier(identifier)
    }

    /**
     * Gets the default maximum zoom level of the layer.
     */
    open var maxZoom: Float = PTRMapFragment.defaultMaximumZoomLevel.toFloat()

    /**
     * Gets the default minimum zoom level of the layer.
     */
    open var minZoom: Float = PTRMapFragment.defaultMinimumZoomLevel.toFloat()

    /**
     * Implementations must cache the result in mapboxLayer, because the other members act only
     * through that field.
     */
    internal abstract fun getMapboxLayer(): Layer

    /**
     * Returns false while the layer has not been built.
     */
    fun isVisible(): Boolean =
        if (mapboxLayer?.visibility?.value == Property.VISIBLE) true else false

    /**
     * Before the layer is built this is a no-op, and the value is not remembered. A later
     * getMapboxLayer will not apply it.
     */
    fun setVisible(value: Boolean) {
        mapboxLayer?.setProperties(
            PropertyFactory.visibility(
                if (value) Property.VISIBLE else Property.NONE
            )
        )
    }

    internal fun updateLevel(
        level: Level?,
        visiblePois: List<Poi>?,
        hiddenPois: List<Poi>?,
        styledPois: List<Poi>?
    ) {
        // Nothing is filtered when the level is null or the layer is not built yet.
        level?.let {
            mapboxLayer?.let { l ->
                l.updateFilter(level, visiblePois, hiddenPois, styledPois)
            }
        }
    }
}
