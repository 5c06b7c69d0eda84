/*
 * Invoked with a PTRListener, tells mark-my-car detail listeners that the captured bottom sheet's
 * details were cleared.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet

internal class ClearMarkCarListener(
    val markMyCarSheet: MarkMyCarBottomSheet
) : (PTRListener) -> Unit {
    /**
     * The safe cast skips any listener that is not a MarkMyCarDetailsEventsListener.
     */
    override fun invoke(listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(markMyCarSheet,
            MarkMyCarDetailsEvent.Clear
        )
    }
}
