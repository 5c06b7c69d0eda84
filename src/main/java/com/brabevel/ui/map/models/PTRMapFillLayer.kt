/*
 * A flat fill style layer for custom features, holding fill color, opacity and outline color in
 * fields. Setters update the cached MapLibre FillLayer when present, then store the value.
 * getMapboxLayer builds that layer lazily from the stored values and reuses it on every later
 * call. Values set before the first call are applied at creation, and later ones go straight to
 * the live layer.
 */
package com.brabevel.ui.map.models

import android.graphics.Color
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory

class PTRMapFillLayer(
    override val identifier: String = UUID.randomUUID().toString()
) : PTRMapLayer(identifier) {

    ////////////////////////////////////////////////////////////////////////////////
    // GETTERS / SETTERS
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Public Getters / Setters
    // ------------------------------

    var fillColor: Int = Color.BLUE
        set(value) {
            // When the layer is not built yet, only the stored field changes.
            mapboxLayer?.setProperties(PropertyFactory.fillColor(value))
            field = value
        }

    /**
     * Named opacity here but applied as MapLibre's fillOpacity, both in this setter and when the
     * layer is built.
     */
    var opacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillOpacity(value))
            field = value
        }

    /**
     * The outline color defaults to the same blue as the fill, so the outline is not distinct
     * until changed.
     */
    var fillOutlineColor: Int = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillOutlineColor(value))
            field = value
        }

    override var maxZoom: Float = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.setMaxZoom(value)
            field = value
        }

    override var minZoom: Float = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.setMinZoom(value)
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

        // Returning the cached instance avoids a second layer under the same internalIdentifier.
        mapboxLayer?.let { return it }

        // Reads the shared "source_custom_features_ptr" source, the same source the circle and
        // extrusion layers use.
        mapboxLayer = FillLayer(internalIdentifier, "source_custom_features_ptr").withProperties(
            PropertyFactory.fillColor(fillColor),
            PropertyFactory.fillOpacity(opacity),
            PropertyFactory.fillOutlineColor(fillOutlineColor)
        )

        // Zoom bounds are applied after construction. Outside minZoom..maxZoom the fill is not
        // drawn.
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)

        return mapboxLayer!!
    }

    // endregion
}
