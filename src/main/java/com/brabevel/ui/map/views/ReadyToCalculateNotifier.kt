/*
 * Function object that forwards a static wayfinding setup "show" event for the stored destination
 * to a listener, but only if that listener is a StaticWayfindingSetupEventsListener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

internal class ReadyToCalculateNotifier(
    private val fragment: PTRMapWidgetFragment,
    private val destination: PTRFeature,
) : (PTRListener) -> Unit {

    override fun invoke(event: PTRListener) {
        // Other listener types make the cast yield null, and the call returns without any effect.
        val it = event as? StaticWayfindingSetupEventsListener ?: return
        Plog.v("calling onReadyToCalculateRouteShow with null starting point and destination: $destination")
        // The starting point is always null.
        it.onStaticWayfindingSetupShow(
            source = null,
            destination = destination,
        )
    }
}
