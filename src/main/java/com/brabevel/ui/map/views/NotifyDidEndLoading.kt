/*
 * Stateless operation that calls onDidEndLoading with null on map widget event listeners and
 * ignores all others.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object NotifyDidEndLoading : Function1<PTRListener, Unit> {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }
}
