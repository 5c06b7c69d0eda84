/*
 * A 3D extrusion style layer for custom features. It holds base, color, height and opacity in
 * fields and mirrors them onto a MapLibre FillExtrusionLayer once one exists. Setters push the
 * value to the cached layer if it is present, then store it. getMapboxLayer creates the layer on
 * its first call from the current field values and returns the cached instance on later calls. The
 * layer reads the shared "source_custom_features_ptr" source under internalIdentifier.
 */
package com.brabevel.ui.map.models

import android.graphics.Color
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory

class PTRMapFillExtrusionLayer(
    override val identifier: String = UUID.randomUUID().toString()
) : PTRMapLayer(identifier) {

    ////////////////////////////////////////////////////////////////////////////////
    // GETTERS / SETTERS
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Public Getters / Setters
    // ------------------------------

    var fillExtrusionBase: Float = 0f
        set(value) {
            // With no layer yet, only the field changes, and getMapboxLayer applies it at
            // creation.
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionBase(value))
            field = value
        }

    var fillExtrusionColor: Int = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionColor(value))
            field = value
        }

    /**
     * With base 0 and height 2.5, shapes are extruded from ground level up to 2.5 in MapLibre's
     * height units.
     */
    var fillExtrusionHeight: Float = 2.5f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionHeight(value))
            field = value
        }

    /**
     * The default 0.7 leaves extruded shapes partly see-through.
     */
    var fillExtrusionOpacity: Float = 0.7f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionOpacity(value))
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

        // Later calls return the same layer, so values set after creation reach it only through
        // the setters.
        mapboxLayer?.let { return it }

        // Built with every stored paint value, so settings made before the first call are not
        // lost.
        mapboxLayer =
            FillExtrusionLayer(internalIdentifier, "source_custom_features_ptr").withProperties(
                PropertyFactory.fillExtrusionColor(fillExtrusionColor),
                PropertyFactory.fillExtrusionBase(fillExtrusionBase),
                PropertyFactory.fillExtrusionHeight(fillExtrusionHeight),
                PropertyFactory.fillExtrusionOpacity(fillExtrusionOpacity)
            )

        // Zoom bounds use the layer's own setters, matching the maxZoom and minZoom property
        // setters.
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)

        // The non-null assertion relies on the assignment just above.
        return mapboxLayer!!
    }

    // endregion
}
