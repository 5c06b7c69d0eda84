package com.brabevel.ui.map.handlers

import android.widget.ImageView
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Handles info button clicks by delegating to the widget's coordinator. The image view passed in
 * is not used.
 */
internal open class InfoButtonEventsHandler : InfoButtonEventsListener {

    /**
     * Forwards the info button click to the map widget's coordinator
     */
    override fun onInfoButtonClicked(
            mapWidget: PTRMapWidgetFragment,
            infoButton: ImageView
    ) {

        // If the coordinator is null, the click does nothing.
        mapWidget.coordinator?.onInfoButtonClicked()

    }

}
