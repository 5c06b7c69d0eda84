/*
 * Tells map widget listeners that loading started under the given identifier; the safe cast skips
 * other listener types.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class LoadingStartedAction(private val loadingIdentifier: String) : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        (p1 as? MapWidgetEventsListener)?.onDidStartLoading(loadingIdentifier)
    }
}
