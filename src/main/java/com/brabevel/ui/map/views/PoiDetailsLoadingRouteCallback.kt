/*
 * Route callback for the POI details loading path that logs the route and the error cause name,
 * then has the fragment advertise a PoiDetailsLoadingRouteFinishedAction carrying the POI, route,
 * isForNavigation flag and error.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

internal class PoiDetailsLoadingRouteCallback(
    private val fragment: PTRMapWidgetFragment,
    private val poi: Poi,
    private val isForNavigation: Boolean
) : (Route?, PTRBaseError?) -> Unit {
    override fun invoke(route: Route?, e: PTRBaseError?) {
        // The safe calls make the error part log null when there is no error or the error has no
        // cause.
        Plog.v("handlePoiDetailsLoadingState - route: $route, error: ${e?.cause?.name}")
        fragment.advertise(
            PoiDetailsLoadingRouteFinishedAction(
                poi,
                route,
                isForNavigation,
                e
            )
        )
    }
}
