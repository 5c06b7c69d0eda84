/*
 * Wraps a mark my car bottom sheet and, when given a listener, reports a Close event for that
 * sheet if the listener is a details events handler.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet

/**
 * Notify mark my car close event to registered listeners.
 */
internal class MarkMyCarDismissedNotifier(
    private val markMyCarSheet: MarkMyCarBottomSheet
) : (PTRListener) -> Unit {
    /**
     * Other listener types fail the safe cast and are ignored.
     */
    override fun invoke(pointrListener: PTRListener) {
        (pointrListener as? MarkMyCarDetailsEventsHandler)
            ?.onMarkMyCarDetailsEvent(
                markMyCarSheet = markMyCarSheet,
                markMyCarDetailsEvent = MarkMyCarDetailsEvent.Close
            )
    }
}
