/*
 * Stateless function object that asks TrackingModeEventsListener instances to handle a map scroll
 * and ignores every other listener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener

internal object TrackingModeScrollNotifier : (PTRListener) -> Unit {

    override fun invoke(event: PTRListener) {
        (event as? TrackingModeEventsListener)?.handleMapScroll()
    }
}
