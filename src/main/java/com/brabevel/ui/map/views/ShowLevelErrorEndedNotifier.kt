/*
 * Tells a listener that loading ended, passing the show-level error's message or null; listeners
 * that are not MapWidgetEventsListener are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

class ShowLevelErrorEndedNotifier(
    private val showLevelError: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? MapWidgetEventsListener)
            ?.onDidEndLoading(
                showLevelError?.message
            )
    }
}
