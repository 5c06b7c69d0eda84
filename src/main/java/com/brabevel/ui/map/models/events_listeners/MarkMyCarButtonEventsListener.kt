package com.brabevel.ui.map.models.events_listeners

import android.widget.ImageButton
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Receives taps on the map widget's mark my car button.
 */
interface MarkMyCarButtonEventsListener : PTRListener {

    fun onMarkMyCarButtonClicked(ptrMapWidgetFragment: PTRMapWidgetFragment, markMyCarButton: ImageButton) {}
}
