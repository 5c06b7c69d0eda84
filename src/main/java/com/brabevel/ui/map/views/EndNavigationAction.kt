/*
 * Tells map widget listeners that wayfinding is about to be dismissed; the safe cast skips other
 * listener types.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object EndNavigationAction : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        (p1 as? MapWidgetEventsListener)?.onMapWidgetWillDismissWayfinding()
    }
}
