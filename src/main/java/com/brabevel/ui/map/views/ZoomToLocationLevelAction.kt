/*
 * Moves the map to a point on a given level. If that level is already shown, it scrolls there
 * directly. Otherwise it shows the level without the information layer, using standard animation,
 * and passes a ZoomToLocationLevelErrorHandler as its completion callback.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.util.models.PTRBaseError

internal class ZoomToLocationLevelAction(
        private val fragment: PTRMapWidgetFragment,
        private val level: Level,
        private val point: GeoPoint,
        private val zoomLevel: Double,
        private val padding: DoubleArray,
        private val onComplete: ((PTRBaseError?) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        if (fragment.mapFragment?.level != level) {
            fragment.mapFragment?.show(
                    level,
                    displayInformationLayer = false,
                    animationType = PTRMapAnimationType.standard,
                    onComplete = ZoomToLocationLevelErrorHandler(fragment, point, padding, onComplete)
            )
        } else {
            // zoomLevel is used only on this branch; the handler built above receives the point
            // and padding but not the zoom level.
            fragment.mapFragment?.scrollToLocation(point, zoomLevel, padding, onComplete)
        }
    }
}
