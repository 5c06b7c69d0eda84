/*
 * Tells a visited listener, if it is a map widget events listener, that loading ended, passing the
 * captured error's message or null.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class SiteLoadingEndNotifier(private val error: PTRBaseError?) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(error?.message)
    }
}
