package com.brabevel.ui.map.models

import android.graphics.Color
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory

/**
 * A class that represents a heatmap layer that can be do drawn on the map.
 *
 * This layer can be used to display custom heatmap that are more complex. The getMapboxLayer
 * method generates an Mapbox layer based on all the properties set in the settings above.
 *
 * @property identifier The built-in identifier of the layer.
 * @property heatmapColor The color of the heatmap object. This can also be set with an opacity.
 * @property heatmapRadius The radius of the heatmap gradient.
 * @property heatmapOpacity The opacity of the entire object.
 * @property heatmapWeight The importance of the heatmap.
 * @property heatmapIntensity The intensity of the heatmap.
 * @property minZoom A float that represents the minimum zoom level at which the layer will be 
 *  visible.
 * @property maxZoom A float that represents the maximum zoom level up to which the layer will be
 *  visible.
 */
class PTRMapHeatmapLayer(override val identifier: String = UUID.randomUUID().toString()) :
    PTRMapLayer(identifier) {

    /**
     * Setters push the value to the built layer only when it exists. Before that the value is just
     * stored, and getMapboxLayer applies it when the layer is created.
     */
    var heatmapColor: Int = Color.RED
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapColor(value))
            field = value
        }

    /**
     * Heatmap radius.
     */
    var heatmapRadius: Float = 2f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapRadius(value))
            field = value
        }

    /**
     * Heatmap opacity.
     */
    var heatmapOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapOpacity(value))
            field = value
        }

    /**
     * The importance of the heatmap.
     */
    var heatmapWeight: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapWeight(value))
            field = value
        }

    /**
     * Heatmap intensity.
     */
    var heatmapIntensity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapIntensity(value))
            field = value
        }

    /**
     * Overridden so zoom changes reach an already built layer. The base property only stores the
     * value.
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
     * The layer is built once and cached, so later setter calls change the same instance that was
     * added to the map.
     */
    override fun getMapboxLayer(): Layer {
        if (mapboxLayer != null) {
            return mapboxLayer!!
        }
        // All custom layers read from the shared "source_custom_features_ptr" source. The id comes
        // from internalIdentifier, so isCustomDrawingLayer recognises it.
        mapboxLayer = HeatmapLayer(internalIdentifier, "source_custom_features_ptr")
            .withProperties(
                PropertyFactory.heatmapColor(heatmapColor),
                PropertyFactory.heatmapOpacity(heatmapOpacity),
                PropertyFactory.heatmapRadius(heatmapRadius),
                PropertyFactory.heatmapWeight(heatmapWeight),
                PropertyFactory.heatmapIntensity(heatmapIntensity)
            )

        // withProperties does not cover the zoom range, so it is copied onto the new layer
        // separately.
        mapboxLayer?.maxZoom = maxZoom
        mapboxLayer?.minZoom = minZoom

        return mapboxLayer!!
    }
}
