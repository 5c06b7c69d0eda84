/*
 * Asks static wayfinding setup listeners to show the setup with no source and the stored
 * destination; it matches ReadyToRouteNotifier except for the log line.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

/**
 * Shows the static wayfinding setup with no starting point
 */
internal class WayfindingSetupShower(
    private val destination: PTRFeature
) : Function1<PTRListener, Unit> {

    override fun invoke(listener: PTRListener) {
        if (listener !is StaticWayfindingSetupEventsListener) return
        listener.onStaticWayfindingSetupShow(
            source = null,
            destination = destination
        )
    }
}
