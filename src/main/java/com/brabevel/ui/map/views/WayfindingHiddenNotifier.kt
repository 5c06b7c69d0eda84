/*
 * A stateless singleton, so one instance serves every call; it tells tracking mode listeners that
 * wayfinding was cancelled and ignores other listener types.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener

/**
 * Notify wayfinding cancellation to registered listeners.
 */
internal object WayfindingHiddenNotifier : (PTRListener) -> Unit {
    override fun invoke(pointrListener: PTRListener) {
        (pointrListener as? TrackingModeEventsListener)
            ?.handleWayfindingCancelled()
    }
}
