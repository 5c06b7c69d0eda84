/*
 * Handles exit-button clicks by handing them to the coordinator of the widget passed with each
 * call; without a coordinator the click is dropped.
 */
package com.brabevel.ui.map.handlers

import android.widget.TextView
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal open class ExitButtonEventsHandler : ExitButtonEventsListener {

    /**
     * Forwards the exit click to the map widget's coordinator
     */
    override fun onExitClicked(
            mapWidget: PTRMapWidgetFragment,
            exitButton: TextView
    ) {

        mapWidget.coordinator?.onExitClicked()

    }

}
