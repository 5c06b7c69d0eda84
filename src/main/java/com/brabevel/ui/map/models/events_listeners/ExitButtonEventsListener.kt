package com.brabevel.ui.map.models.events_listeners

import android.widget.TextView
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Defines the methods that a class can use to receive events from the
 * [PTRMapWidgetFragment]'s [com.brabevel.ui.map.views.bridge.ExitButtonView] state changes.
 *
 * Setting this listener on the [PTRMapWidgetFragment] brings the [com.brabevel.ui.map.views.bridge.ExitButtonView].
 *
 * Implement this class and set an object of this type as a listener to the [PTRMapWidgetFragment]
 * instance in order to receive update about [com.brabevel.ui.map.views.bridge.ExitButtonView] events,
 * for example clicks.
 */
interface ExitButtonEventsListener : PTRListener {

    /**
     * Method that will be called by the [PTRMapWidgetFragment] instance when the
     * [com.brabevel.ui.map.views.bridge.ExitButtonView] is clicked.
     *
     * @param mapWidget the [PTRMapWidgetFragment] instance that triggers the event.
     * @param exitButton button that triggers the event.
     */
    fun onExitClicked(mapWidget: PTRMapWidgetFragment, exitButton: TextView) {}

}
