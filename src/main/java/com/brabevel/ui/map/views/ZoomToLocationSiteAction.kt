/*
 * Moves the map to a point inside a given site. If that site is already shown, it scrolls there
 * directly; otherwise it shows the site first and lets ZoomToLocationSiteErrorHandler do the zoom.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.PTRBaseError

internal class ZoomToLocationSiteAction(
        private val fragment: PTRMapWidgetFragment,
        private val site: Site,
        private val point: GeoPoint,
        private val zoomLevel: Double,
        private val padding: DoubleArray,
        private val onComplete: ((PTRBaseError?) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        if (fragment.mapFragment?.site != site) {
            fragment.mapFragment?.show(
                    site,
                    errorHandler = ZoomToLocationSiteErrorHandler(fragment, point, padding, onComplete)
            )
        } else {
            // Only this path uses zoomLevel; the handler receives just point and padding.
            fragment.mapFragment?.scrollToLocation(point, zoomLevel, padding, onComplete)
        }
    }
}
