package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.positioning.model.CalculatedPosition

/**
 * Receives the map widget's position updates and the level and tracking mode changes that follow
 * from them.
 */
interface PositionUpdatesEventsListener : PTRListener {

    fun handlePositionUpdate(userPosition: CalculatedPosition?) {}

    fun handleMapLevelChange() {}

    fun handleMapTrackingModeChange() {}
}
