/*
 * Relays mark-my-car button clicks to the coordinator of the fragment passed with each call,
 * keeping no state; without a coordinator the click is dropped.
 */
package com.brabevel.ui.map.handlers

import android.widget.ImageButton
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal open class MarkMyCarButtonEventsHandler : MarkMyCarButtonEventsListener {

    override fun onMarkMyCarButtonClicked(
            ptrMapWidgetFragment: PTRMapWidgetFragment,
            markMyCarButton: ImageButton
    ) {
        ptrMapWidgetFragment.coordinator?.onMarkMyCarButtonClicked()
    }

}
