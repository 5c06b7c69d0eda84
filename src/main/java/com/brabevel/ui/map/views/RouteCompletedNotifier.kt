/*
 * Function object that reports a completed static wayfinding setup to a
 * StaticWayfindingSetupEventsListener. It passes the stored source feature, the destination and a
 * possibly null route, and it skips every other listener type.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

internal class RouteCompletedNotifier(
    private val fragment: PTRMapWidgetFragment,
    private val destination: PTRFeature,
    private val sourceFeature: PTRFeature,
    private val route: Route?,
) : (PTRListener) -> Unit {

    override fun invoke(event: PTRListener) {
        // The as? cast yields null for listeners of another type, which ends the call before
        // anything is logged or delivered.
        val it = event as? StaticWayfindingSetupEventsListener ?: return
        Plog.v("calling onStaticWayfindingSetupCompleted with route.source as starting point and destination: $destination")
        // The error is always null here. The route may be null.
        it.onStaticWayfindingSetupCompleted(
            source = sourceFeature,
            destination = destination,
            route = route,
            error = null
        )
    }
}
