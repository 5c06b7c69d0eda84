/*
 * Forwards wayfinding UI events to the map widget's coordinator as matching coordinator calls.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.ui.map.models.events_listeners.WayfindingEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference

open class WayfindingEventsHandler(ptrMapWidgetFragment: PTRMapWidgetFragment) :
    WayfindingEventsListener {

    /**
     * Held weakly so this handler does not keep the fragment alive; once it is collected, or its
     * coordinator is null, events are dropped.
     */
    private val mapWidget = WeakReference(ptrMapWidgetFragment)

    override fun wayfindingDidShown() {
        mapWidget.get()?.coordinator?.onWayfindingDidShown()
    }

    override fun wayfindingDidTapClose() {
        mapWidget.get()?.coordinator?.onWayfindingCancelled()
    }

    override fun wayfindingDone() {
        mapWidget.get()?.coordinator?.onWayfindingDone()
    }
}
