/*
 * Tells map widget listeners that loading ended, passing null as the identifier; other listener
 * types are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object LoadingEndedAction : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        (p1 as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }
}
