package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.error.PTRError

/**
 * Receives the errors the map widget reports.
 */
interface ErrorEventsListener : PTRListener {

    fun onError(error: PTRError) {}
}
