/*
 * Tells one listener that the widget components were shown; a listener of any other type is
 * skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object ShowWidgetComponentsListener : (PTRListener) -> Unit
{
    override fun invoke(current: PTRListener) {
        (current as? MapWidgetEventsListener)?.onDidShowComponents()
    }
}
