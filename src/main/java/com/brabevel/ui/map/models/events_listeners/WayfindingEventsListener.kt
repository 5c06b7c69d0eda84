package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener

/**
 * Handlers have empty default bodies, so implementers override only the panel events they need.
 */
interface WayfindingEventsListener : PTRListener {

    /**
     * Fires when wayfinding panel is shown
     */
    fun wayfindingDidShown() { }

    /**
     * Fires when user taps close button on wayfinding panel
     */
    fun wayfindingDidTapClose() { }

    /**
     * Fires when wayfinding job done
     */
    fun wayfindingDone() { }
}
