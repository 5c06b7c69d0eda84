/*
 * Forwards the static wayfinding setup events for show, cancel and completion, unchanged, to the
 * map widget's coordinator. The widget is held weakly, so an event is dropped if the widget has
 * been collected or has no coordinator.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference

internal open class StaticWayfindingSetupEventsHandler(mapWidget: PTRMapWidgetFragment): StaticWayfindingSetupEventsListener {
     val weakMapWidget = WeakReference<PTRMapWidgetFragment?>(mapWidget)
    override fun onStaticWayfindingSetupCancel() {
        weakMapWidget.get()?.coordinator?.onStaticWayfindingSetupDismiss()
    }

    override fun onStaticWayfindingSetupCompleted(
        source: PTRFeature,
        destination: PTRFeature,
        route: Route?,
        error: PTRBaseError?
    ) {
        // Source and destination are always present here, while the route and the error may each
        // be null and are passed through as given.
        weakMapWidget.get()?.coordinator?.onStaticWayfindingSetupCompleted(source, destination, route, error)
    }

    override fun onStaticWayfindingSetupShow(source: PTRFeature?, destination: PTRFeature) {
        // The source may be null when the setup is shown, unlike in the completion event.
        weakMapWidget.get()?.coordinator?.onStaticWayfindingSetupShow(source, destination)
    }

}
