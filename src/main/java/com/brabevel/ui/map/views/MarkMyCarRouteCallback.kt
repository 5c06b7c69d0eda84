/*
 * Callback for a mark-my-car route calculation that wraps the route and error, either of which may
 * be null, together with the car feature into a MarkMyCarRouteFinishedAction and hands it to the
 * fragment's advertise.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

internal class MarkMyCarRouteCallback(
    private val fragment: PTRMapWidgetFragment,
    private val carFeature: PTRFeature
) : (Route?, PTRBaseError?) -> Unit {
    override fun invoke(route: Route?, e: PTRBaseError?) {
        fragment.advertise(MarkMyCarRouteFinishedAction(carFeature, route, e))
    }
}
