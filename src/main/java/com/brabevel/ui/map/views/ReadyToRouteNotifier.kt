/*
 * Asks static wayfinding setup listeners to show the setup for the stored destination with no
 * starting point; SecondaryButtonAction advertises it through the fragment.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

/**
 * ReadyToRoute Callback
 */
internal class ReadyToRouteNotifier(
    private val fragment: PTRMapWidgetFragment,
    private val destination: PTRFeature
) : Function1<PTRListener, Unit> {

    override fun invoke(listener: PTRListener) {
        // Listeners of any other type get nothing and are not logged.
        if (listener !is StaticWayfindingSetupEventsListener) return

        Plog.v("calling onReadyToCalculateRouteShow with null starting point and destination: $destination")
        listener.onStaticWayfindingSetupShow(
            source = null,
            destination = destination
        )
    }
}
