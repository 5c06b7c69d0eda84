/*
 * Passes the stored PTRError to onFailure on map widget event listeners; the safe cast makes any
 * other listener a silent no-op.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

/**
 * Notifier for failure callback
 */
internal class FailureNotifier(
    private val ptrError: PTRError
) : Function1<PTRListener, Unit> {

    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onFailure(ptrError)
    }
}
