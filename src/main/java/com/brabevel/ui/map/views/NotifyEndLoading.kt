/*
 * Listener visitor that reports the end of loading to MapWidgetEventsListener instances. It passes
 * the POI fetch error's message, or null when there was none, and skips other listeners.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class NotifyEndLoading(
        private val ptrPoiError: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.let {
            it.onDidEndLoading(ptrPoiError?.message)
        }
    }
}
