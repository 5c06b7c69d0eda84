/*
 * Delivers one details event, together with the sheet it came from, to a listener.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEventsListener

internal class MarkMyCarDetailsEventCallback(
    private val sheet: MarkMyCarBottomSheet,
    private val event: MarkMyCarDetailsEvent
) : Function1<PTRListener, Unit> {

    /**
     * The safe cast skips any listener that is not a MarkMyCarDetailsEventsListener, so this can
     * run over mixed listeners without throwing.
     */
    override fun invoke(it: PTRListener) {
        (it as? MarkMyCarDetailsEventsListener)
            ?.onMarkMyCarDetailsEvent(sheet, event)
    }
}
