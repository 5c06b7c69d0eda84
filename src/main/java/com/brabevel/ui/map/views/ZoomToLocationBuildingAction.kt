/*
 * Moves the map to a point inside a given building. If that building is already shown, it scrolls
 * there directly; otherwise it shows the building first and lets
 * ZoomToLocationBuildingErrorHandler do the zoom.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Building
import com.brabevel.core.util.models.PTRBaseError

internal class ZoomToLocationBuildingAction(
        private val fragment: PTRMapWidgetFragment,
        private val building: Building,
        private val point: GeoPoint,
        private val zoomLevel: Double,
        private val padding: DoubleArray,
        private val onComplete: ((PTRBaseError?) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        // The comparison uses equals. A null mapFragment also takes this branch, where the safe
        // call does nothing and onComplete is not called.
        if (fragment.mapFragment?.building != building) {
            fragment.mapFragment?.show(
                    building,
                    errorHandler = ZoomToLocationBuildingErrorHandler(fragment, point, padding, onComplete)
            )
        } else {
            fragment.mapFragment?.scrollToLocation(point, zoomLevel, padding, onComplete)
        }
    }
}
