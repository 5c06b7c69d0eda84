/*
 * Receives the resolved source poi for static wayfinding and chains asynchronous steps. It fetches
 * a route from source to destination, then shows the destination details. Once the fragment's
 * shown-components task handler runs the block, it posts to the poi details view, notifies static
 * wayfinding listeners and calls onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

internal class SourcePoiHandler(
    private val fragment: PTRMapWidgetFragment,
    private val destination: Poi,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (String?) -> Unit
) : (Poi) -> Unit {

    @Suppress("RedundantLambdaArrow")
    override fun invoke(
        source: Poi
    ) {
        Plog.v("Static wayfinding: Source poi: $source")

        // Fetches the route, shows the destination details, then notifies the listeners
        val provider = fragment.ptrSiteDataProvider
        // A route error does not stop the flow: the route, which may be null, and the error are
        // both handed on to the listeners.
        provider.getRoute(source, destination) { route: Route?, error: PTRBaseError? ->
            Plog.v("Static wayfinding: get route error: ${error?.message}")

            fragment.showPoiDetailsInternal(destination, animationType) {
                // A failure to show the destination details ends the chain here, so no listener is
                // notified.
                if (it != null) return@showPoiDetailsInternal
                Plog.v("Static wayfinding: Showing poi details for destination: ${destination.name}. error: $it")

                fragment.componentsShownTaskHandler.handle({
                    // Posting defers the notification until the details view runs it; with no
                    // binding or no details view, nothing is posted.
                    fragment.mapWidgetBinding?.poiDetailsView?.post {
                        fragment.advertise {
                            (it as? StaticWayfindingSetupEventsListener)?.onStaticWayfindingSetupCompleted(
                                source,
                                destination,
                                route,
                                error
                            )
                        }
                        onComplete.invoke(it?.message)
                    }
                })
            }
        }
    }
}
