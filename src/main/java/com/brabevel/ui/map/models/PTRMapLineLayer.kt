package com.brabevel.ui.map.models

import android.graphics.Color
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory

/**
 * A class that represents a line layer that can be do drawn on the map.
 *
 * This layer can be used to display custom lines that are more complex. The getMapboxLayer
 * method generates an Mapbox layer based on all the properties set in the settings above.
 *
 * @property identifier The built-in identifier of the layer.
 * @property lineColor The color of the line.
 * @property lineOffset The offset of the line.
 * @property lineOpacity The opacity of the entire object.
 * @property lineWidth The width of the line to be drawn.
 * @property minZoom A float that represents the minimum zoom level at which the layer will be
 *  visible.
 * @property maxZoom A float that represents the maximum zoom level up to which the layer will be
 *  visible.
 */
class PTRMapLineLayer(
    override val identifier: String = UUID.randomUUID().toString()
) :
    PTRMapLayer(identifier) {

    /**
     * The offset of the line.
     */
    var lineOffset: Float = 0f
        set(value) {
            // Applied to the live layer if one exists. Otherwise it is kept and used when
            // getMapboxLayer builds the layer.
            mapboxLayer?.setProperties(PropertyFactory.lineOffset(value))
            field = value
        }

    /**
     * The color used to draw the line.
     */
    var lineColor: Int = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineColor(value))
            field = value
        }

    /**
     * LineOpacity is used to manipulate visibility
     */
    var lineOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineOpacity(value))
            field = value
        }

    /**
     * You can use width to create thicker line
     */
    var lineWidth: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineWidth(value))
            field = value
        }


    /**
     * Keeps the built layer's zoom range in sync. Values set before building are applied in
     * getMapboxLayer.
     */
    override var maxZoom: Float = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.maxZoom = value
            field = value
        }

    /**
     * Gets the default minimum zoom level of the layer.
     */
    override var minZoom: Float = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.minZoom = value
            field = value
        }


    /**
     * Returns the cached layer after the first call, so property changes go to the instance
     * already on the map.
     */
    override fun getMapboxLayer(): Layer {
        if (mapboxLayer != null) {
            return mapboxLayer!!
        }
        // Uses the same shared source as the other custom layers. The id prefix lets
        // isCustomDrawingLayer find it.
        mapboxLayer = LineLayer(internalIdentifier, "source_custom_features_ptr")
            .withProperties(
                PropertyFactory.lineColor(lineColor),
                PropertyFactory.lineOffset(lineOffset),
                PropertyFactory.lineOpacity(lineOpacity),
                PropertyFactory.lineWidth(lineWidth)
            )

        // Zoom bounds are not style properties, so they are set after withProperties.
        mapboxLayer?.maxZoom = maxZoom
        mapboxLayer?.minZoom = minZoom

        return mapboxLayer!!
    }
}
