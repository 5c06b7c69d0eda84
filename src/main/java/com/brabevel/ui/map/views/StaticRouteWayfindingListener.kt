/*
 * Stateless singleton that warns any MapWidgetEventsListener that the widget is about to show
 * wayfinding for a static route.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object StaticRouteWayfindingListener : Function1<PTRListener, Unit> {
    override fun invoke(ptrListener: PTRListener) {
        (ptrListener as? MapWidgetEventsListener)?.onMapWidgetWillDisplayWayfinding()
    }
}
