/*
 * Reports loading start to a MapWidgetEventsListener with a fixed constant identifier instead of a
 * site's; other listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal object StaticWayfindingLoadingStart : Function1<PTRListener, Unit> {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading("00000000-0000-0000-0000-000000000000")
    }

}
