/*
 * Stateless listener visitor that reports the start of static wayfinding loading to map widget
 * listeners, using a fixed identifier instead of a site's.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object StaticWayfindingStartedNotifier : (PTRListener) -> Unit {

    override fun invoke(it: PTRListener) {
        (it as? MapWidgetEventsListener)?.onDidStartLoading("00000000-0000-0000-0000-000000000000")
    }
}
