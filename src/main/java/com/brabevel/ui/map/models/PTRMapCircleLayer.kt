/*
 * A circle style layer for custom features that keeps its style values in its own fields and
 * mirrors them onto a MapLibre CircleLayer once one exists. Each setter first pushes the value to
 * the cached layer, if there is one, and then stores it. getMapboxLayer builds the layer lazily
 * from the stored values on its first call and returns that same instance afterwards. Values set
 * before that first call are applied when the layer is built, and later values go straight to the
 * live layer.
 */
package com.brabevel.ui.map.models

import android.graphics.Color
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory

class PTRMapCircleLayer(
    override val identifier: String = UUID.randomUUID().toString()
) : PTRMapLayer(identifier) {

    ////////////////////////////////////////////////////////////////////////////////
    // GETTERS / SETTERS
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Public Getters / Setters
    // ------------------------------

    var circleStrokeWidth: Float = 0f
        set(value) {
            // Before getMapboxLayer has run, mapboxLayer is null and the safe call does nothing.
            // The stored field is then applied when the layer is built.
            mapboxLayer?.setProperties(PropertyFactory.circleStrokeWidth(value))
            field = value
        }

    var circleColor: Int = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleColor(value))
            field = value
        }

    var circleOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleOpacity(value))
            field = value
        }

    var circleRadius: Float = 2f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleRadius(value))
            field = value
        }

    var circleStrokeColor: Int = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleStrokeColor(value))
            field = value
        }

    var circleStrokeOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleStrokeOpacity(value))
            field = value
        }

    /**
     * Starts at PTRMapFragment's default maximum zoom level, converted to Float because MapLibre
     * layer zoom bounds are floats.
     */
    override var maxZoom: Float = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.maxZoom = value
            field = value
        }

    override var minZoom: Float = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.minZoom = value
            field = value
        }

    // endregion

    ////////////////////////////////////////////////////////////////////////////////
    // LAYER HANDLER
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Internal Methods
    // ------------------------------

    override fun getMapboxLayer(): Layer {

        // Returning the cached layer keeps a single instance per object. Rebuilding it would make
        // a second layer with the same internalIdentifier.
        mapboxLayer?.let { return it }

        // The layer id is internalIdentifier, not the public identifier. Every custom layer reads
        // from the same fixed source, "source_custom_features_ptr".
        mapboxLayer =
            CircleLayer(internalIdentifier, "source_custom_features_ptr").withProperties(
                PropertyFactory.circleColor(circleColor),
                PropertyFactory.circleOpacity(circleOpacity),
                PropertyFactory.circleRadius(circleRadius),
                PropertyFactory.circleStrokeColor(circleStrokeColor),
                PropertyFactory.circleStrokeOpacity(circleStrokeOpacity),
                PropertyFactory.circleStrokeWidth(circleStrokeWidth)
            )

        // Zoom bounds are set through the layer's setters instead of PropertyFactory. A circle
        // outside minZoom..maxZoom is not drawn.
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)

        // mapboxLayer was assigned just above, so the non-null assertion relies on that
        // assignment.
        return mapboxLayer!!
    }

    // endregion
}
