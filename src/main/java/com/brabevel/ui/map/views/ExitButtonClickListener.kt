/*
 * Turns an exit-button click into a callback on one registered listener, passing along the
 * fragment and the button that was clicked.
 */
package com.brabevel.ui.map.views

import android.widget.TextView
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener

internal class ExitButtonClickListener(
   private val fragment: PTRMapWidgetFragment,
   private val exitButton: TextView,
) : Function1<PTRListener, Unit> {
    /**
     * The as? cast makes this a no-op for listeners that do not implement
     * ExitButtonEventsListener.
     */
    override fun invoke(ptrListener: PTRListener) {
        (ptrListener as? ExitButtonEventsListener)?.onExitClicked(
            fragment,
            exitButton
        )
    }
}
