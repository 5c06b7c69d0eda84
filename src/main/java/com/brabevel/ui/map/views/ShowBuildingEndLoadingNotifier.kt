/*
 * Same end-of-loading report as BuildingEndLoadingNotifier, but it carries the error from the
 * show-building step and is created by ShowBuildingInternalCompletion.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

/**
 * Advertiser for building end loading notification within show building flow.
 */
internal class ShowBuildingEndLoadingNotifier(
    private val showBuildingError: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        if (listener is MapWidgetEventsListener) {
            // A null error passes a null message.
            listener.onDidEndLoading(showBuildingError?.message)
        }
    }
}
