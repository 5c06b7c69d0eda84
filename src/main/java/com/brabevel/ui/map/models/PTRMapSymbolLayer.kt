package com.brabevel.ui.map.models

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.map.views.PTRMapFragment
import java.util.UUID
import java.util.concurrent.FutureTask
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

/**
 * Wraps a MapLibre SymbolLayer. Each setter pushes its value to mapboxLayer when one exists and
 * always stores it in the backing field. Property initializers assign the fields directly without
 * calling the setters, so the defaults below are not pushed to the layer. A cloned layer keeps its
 * own values until a property is set.
 */
class PTRMapSymbolLayer(override val identifier: String = UUID.randomUUID().toString()) :
    PTRMapLayer(identifier) {

    /**
     * This variable specifies if text should not be hidden by built in non-text items.
     */
    var textAllowOverlap = false
        set(value) {
            // With a null mapboxLayer only the stored value changes, and nothing re-applies it to
            // a layer assigned later.
            mapboxLayer?.setProperties(PropertyFactory.textAllowOverlap(value))
            field = value
        }

    /**
     * This variable specifies if other items may be shown even if they collide with the text.
     */
    var textIgnorePlacement = false
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textIgnorePlacement(value))
            field = value
        }

    /**
     * This variable specifies if icon should not be hidden by built in non-icons items.
     */
    var iconAllowOverlap = false
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconAllowOverlap(value))
            field = value
        }

    /**
     * This variable specifies if other items may be shown even if they collide with the icon.
     */
    var iconIgnorePlacement = false
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconIgnorePlacement(value))
            field = value
        }

    /**
     * This image will be used as maps icon.
     */
    var iconImage: Drawable? = null

    /**
     * Specifies whether the icon is optional and may be hidden while its text stays visible.
     */
    var iconOptional = false
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconOptional(value))
            field = value
        }

    /**
     * This enum value specifies in which point it is considered to be anchoring an icon.
     */
    var iconAnchor = PTRMapLayerItemAnchorType.center
        set(value) {
            // Passes the hyphenated style value, so topLeft is sent as "top-left".
            mapboxLayer?.setProperties(PropertyFactory.iconAnchor(value.toStyleValue()))
            field = value
        }

    /**
     * This variable identifies the associated image for this icon. Should be used only if the
     * [iconImage] property is not set. Should contain the corresponding image from the style.
     */
    var iconImageIdentifier: String = ""
        set(value) {
            // setIconImage assigns this property as well, which pushes the resolved id to the
            // layer.
            mapboxLayer?.setProperties(PropertyFactory.iconImage(value))
            field = value
        }

    /**
     * This offset value distance of icon from its anchor. Positive values indicate right and down,
     * while negative values indicate left and up. Each component is multiplied by the value of
     * [iconSize] to obtain the final offset in density-independent pixels. When icon rotation alignment
     * is viewport, the x-axis is aligned with true north, and the y-axis aligns to the direction
     * perpendicular to true north. When icon rotation alignment is map, the x-axis is aligned with the
     * map's positive x-axis, and the y-axis is aligned with the map's negative y-axis, rotated with
     * the map. When a symbol is offset, collision detection is based on the untransformed bounding
     * box. That is, it's possible for the icons to visually overlap, but the collision detector counts
     * them as empty space.
     */
    var iconOffset: Array<Float> = arrayOf(0f, 0f)
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconOffset(value))
            field = value
        }

    /**
     * Transparent space around icon for calculating its collision bounding box. Measured in pixels.
     */
    var iconPadding: Float = 2f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconPadding(value))
            field = value
        }

    /**
     * Scales the original size of the icon by the provided factor. Default size of the icon is
     * 1. A value of 2 will double the width and height of the original icon.
     */
    var iconSize: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconSize(value))
            field = value
        }

    /**
     * Size of the additional area added to the icon dimensions when it is fitted to the text, in
     * clockwise order: top, right, bottom, left. Measured in pixels.
     */
    var iconTextFitPadding: Array<Float> = arrayOf(0f, 0f, 0f, 0f)
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconTextFitPadding(value))
            field = value
        }

    /**
     * Specifies whether the text is optional and may be hidden while its icon stays visible.
     */
    var textOptional = false
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textOptional(value))
            field = value
        }

    /**
     * This enum value specifies in which point it is considered to be anchoring a text.
     */
    var textAnchor = PTRMapLayerItemAnchorType.center
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textAnchor(value.toStyleValue()))
            field = value
        }

    /**
     * Opacity of the icon.
     */
    var iconOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.iconOpacity(value))
            field = value
        }

    /**
     * Maximum width of text before wrapping.
     */
    var textMaxWidth: Float = 10f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textMaxWidth(value))
            field = value
        }

    /**
     * This field indicates text is put in maps.
     */
    var textField: String = "name"
        set(value) {
            // The value is a feature property name, not literal text. The default "name" shows
            // each feature's own "name" property.
            mapboxLayer?.setProperties(PropertyFactory.textField(Expression.get(value)))
            field = value
        }

    /**
     * This value indicates color of the text.
     */
    var textColor: Int = Color.BLACK
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textColor(value))
            field = value
        }

    /**
     * This field indicates frequently rendered text size.
     */
    var textSize: Float = 16f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textSize(value))
            field = value
        }

    /**
     * Size of the additional area around the text bounding box used for detecting symbol collisions.
     */
    var textPadding: Float = 2f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textPadding(value))
            field = value
        }

    /**
     * Distance that the text's anchor is moved from its original placement. Positive values indicate
     * right and down, while negative values indicate left and up. Each component is multiplied by
     * the value of [textSize] to obtain the final offset in density-independent pixels. When
     * text rotation alignment is viewport (horizontal text), the x-axis is aligned with true north, and
     * the y-axis aligns to the direction perpendicular to true north. When text rotation alignment
     * is map (rotated text), the x-axis is aligned with the map's positive x-axis, and the y-axis is
     * aligned with the map's negative y-axis, rotated with the map. When a symbol is offset, collision
     * detection is based on the untransformed bounding box. That is, it's possible for the text to
     * visually overlap, but the collision detector counts them as empty space.
     */
    var textOffset: Array<Float> = arrayOf(0f, 0f)
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textOffset(value))
            field = value
        }

    /**
     * The opacity at which the text will be drawn.
     */
    var textOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.textOpacity(value))
            field = value
        }

    /**
     * Construction always runs initialize(), which assigns mapboxLayer. After the constructor
     * returns, this is non-null unless mapboxLayer is reassigned.
     */
    override fun getMapboxLayer(): Layer = mapboxLayer!!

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

    /**
     * Runs after the property initializers. From a background thread the layer is built on the
     * main looper, and get() blocks the caller until that finishes. The main thread must not be
     * waiting on the caller, or neither side proceeds. An exception from initialize() reaches the
     * caller wrapped in ExecutionException.
     */
    init {
        /* The underlying layer is created on the main thread */
        if (PointrExecutor.isUiThread())
            initialize()
        else {
            val task = FutureTask { initialize() }
            Handler(Looper.getMainLooper()).post(task)
            task.get()
        }
    }

    private fun initialize() {
        // Cloning the fragment's default selection layer makes new layers inherit its styling. A
        // plain SymbolLayer is used only when no default exists. Both read from the
        // "source_custom_features_ptr" source.
        val layer = PTRMapFragment.defaultLayerForSelection?.clone(
            internalIdentifier,
            "source_custom_features_ptr"
        ) ?: SymbolLayer(
            internalIdentifier,
            "source_custom_features_ptr"
        )

        mapboxLayer = layer
    }

    /**
     * Decides which image the layer shows. A supplied drawable wins. Otherwise an image already in
     * the style under iconImageIdentifier is used. Failing that, the default selection layer's
     * icon image is used. Call this with the style the layer is drawn in, since images are looked
     * up and added there.
     */
    internal fun setIconImage(style: Style) {
        val iconImageInStyle = iconImageIdentifier
        val iconImage = iconImage
        var identifier = ""

        if (iconImage != null) {
            // A blank id gets a random UUID so the drawable can be registered, and the new id
            // replaces iconImageIdentifier.
            if (iconImageInStyle.isBlank()) {
                Plog.v("Icon image identifier is blank. Generating a new identifier.")
                identifier = UUID.randomUUID().toString()
                iconImageIdentifier = identifier

                Plog.v("Adding image with generated icon image identifier: $identifier")
                style.addImage(identifier, iconImage)
            } else if (style.getImage(iconImageIdentifier) == null) {
                Plog.v("Image with identifier $iconImageIdentifier does not exist in style. Adding it now.")
                style.addImage(iconImageIdentifier, iconImage)
            } else {
                Plog.w("Image with identifier $iconImageIdentifier already exists in style. It will not be replaced.")
            }
        } else {
            // With no drawable, the default layer's icon image is the fallback when the id is
            // blank or missing from the style.
            if (iconImageIdentifier.isBlank() || style.getImage(iconImageIdentifier) == null) {
                Plog.w("Image with identifier $iconImageIdentifier does not exist in style. Using default icon image.")
                val defaultLayer = PTRMapFragment.defaultLayerForSelection
                if (defaultLayer == null) {
                    Plog.w("Default layer for selection is null. Cannot set default icon image.")
                    return
                }

                if (defaultLayer.iconImage.isNull) {
                    Plog.w("Default layer for selection does not have an icon image set. Cannot set default icon image.")
                    return
                }

                // A literal id goes through the setter, so iconImageIdentifier and the layer both
                // change.
                if (defaultLayer.iconImage.isValue) {
                    identifier = defaultLayer.iconImage.value.toString()
                    Plog.v("Using default icon image identifier: $identifier for layer: ${this.identifier}")

                    iconImageIdentifier = defaultLayer.iconImage.value as String
                } else if (defaultLayer.iconImage.isExpression) {
                    Plog.v("Using icon image expression for layer: ${defaultLayer.iconImage.expression}")
                    mapboxLayer?.setProperties(PropertyFactory.iconImage(defaultLayer.iconImage.expression))
                } else {
                    Plog.w("Default layer for selection does not have a valid icon image set. Cannot set default icon image.")
                }
            } else {
                Plog.v("Image with identifier $iconImageIdentifier already exists in style. Using the image in style.")
            }
        }
    }

    private fun PTRMapLayerItemAnchorType.toStyleValue(): String =
        name.replace(Regex("([a-z])([A-Z])"), "\$1-\$2").lowercase()

    enum class PTRMapLayerItemAnchorType {
        center, left, right, top, bottom, topLeft, topRight, bottomLeft, bottomRight
    }
}
