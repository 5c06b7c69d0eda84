package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton

/**
 * Also extends the tracking mode button listener, so one implementer receives both the button
 * callbacks and these map events. Every handler here has an empty default, and only position
 * detection passes a value.
 */
interface TrackingModeEventsListener: PTRMapTrackingModeButton.Listener, PTRListener {

    /**
     * Fires on level change.
     * Use it for handling updating UI against these changes.
     */
    fun handleLevelChange() { }

    /**
     * Fires when level selector is clicked.
     * Use it for handling updating UI against these changes.
     */
    fun handleLevelSelectorClicked() { }

    /**
     * Fires when map rotation changes.
     */
    fun handleMapRotation() { }

    /**
     * Fires when the map is scrolled.
     */
    fun handleMapScroll() { }

    /**
     * Fires when a poi is highlighted.
     */
    fun handlePoiHighlighted() { }

    /**
     * Fires when the user's position is detected.
     * @param isValidLocation Whether the detected location is valid.
     */
    fun handleUserPositionDetected(isValidLocation: Boolean) { }

    /**
     * Fires when the user's position is lost.
     */
    fun handleUserPositionLost() { }

    /**
     * Fires when wayfinding cancelled.
     */
    fun handleWayfindingCancelled() { }

    /**
     * Fires when wayfinding started.
     */
    fun handleWayfindingStarted() { }

    /**
     * Fires when wayfinding stopped.
     */
    fun handleWayfindingStopped() { }

}
