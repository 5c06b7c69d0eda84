/*
 * Forwards one stored PTRError to the onFailure callback of any listener that is a map widget
 * event listener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

/**
 * Notifies map widget listeners of a Bluetooth state failure
 */
internal class BluetoothFailureNotifier(
    private val ptrError: PTRError
) : Function1<PTRListener, Unit> {

    override fun invoke(listener: PTRListener) {
        // Any other listener type is skipped silently.
        if (listener !is MapWidgetEventsListener) {
            return
        }

        listener.onFailure(ptrError)
    }
}
