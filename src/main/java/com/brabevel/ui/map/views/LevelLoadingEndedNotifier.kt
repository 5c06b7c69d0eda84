/*
 * Tells a listener that level loading has ended, passing the fetch error's message, or null when
 * there was none; listeners of other types are ignored.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

class LevelLoadingEndedNotifier(
    private val getLevelError: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)
            ?.onDidEndLoading(
                getLevelError?.message
            )
    }
}
