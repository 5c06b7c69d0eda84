/*
 * Function object that, given a listener, tells a map widget events listener that loading has
 * ended, passing the building-fetch error's message.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

/**
 * Advertiser for building end loading notification.
 */
internal class BuildingEndLoadingNotifier(
    private val getBuildingError: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        // Listeners of any other type are ignored.
        if (listener is MapWidgetEventsListener) {
            listener.onDidEndLoading(getBuildingError?.message)
        }
    }
}
