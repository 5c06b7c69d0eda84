/*
 * Given one listener, passes the exit click with its widget and button only if that listener is an
 * ExitButtonEventsListener, and ignores any other type.
 */
package com.brabevel.ui.map.views

import android.widget.TextView
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener

internal class ExitButtonClickDispatch(
    private val mapWidget: PTRMapWidgetFragment,
    private val exitBtn: TextView,
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? ExitButtonEventsListener)?.onExitClicked(mapWidget, exitBtn)

    }
}
