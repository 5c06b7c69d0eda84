/*
 * Captures one site error and passes it to onFailure on any listener it is given that is a map
 * widget events listener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

/**
 * Notify site failure to registered listeners.
 */
internal class SiteFailureNotifier(
    private val ptrError: PTRError
) : (PTRListener) -> Unit {
    override fun invoke(ptrListener: PTRListener) {
        (ptrListener as? MapWidgetEventsListener)?.onFailure(error = ptrError)
    }
}
