/*
 * Posts work to the POI details view that reports a route for a POI to the coordinator. A route
 * with no error goes straight to the coordinator. Otherwise the route is calculated once more, and
 * if that yields nothing the static wayfinding setup is shown. Each posted run calls onComplete
 * exactly once with the first attempt's error message.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

internal class ShowWayfindingPoiDetails(
    private val fragment: PTRMapWidgetFragment,
    private val route: Route?,
    private val ptrBaseError: PTRBaseError?,
    private val poi: Poi,
    private val onComplete: (String?) -> Unit
) : () -> Boolean?
{
    /**
     * Returns the result of View.post, or null when the binding or details view is absent; in that
     * case nothing runs and onComplete is never called.
     */
    override fun invoke(): Boolean? {
        return fragment.mapWidgetBinding?.poiDetailsView?.post {
            if (route != null && ptrBaseError == null) {
                Plog.v("Showing poi details route calculation finished.")
                val coordinator = fragment.coordinator
                if (coordinator != null) {
                    coordinator.onPoiDetailRouteCalculationFinished(
                        poi,
                        route,
                        true,
                        ptrBaseError
                    )
                }
            } else {
                // The first route to the selected poi failed, try calculating it once more
                val secondRoute = Pointr.getPointr()?.wayfindingManager?.calculateRoute(listOf(poi))

                // If a second route arrives but the coordinator is null, control falls through to
                // the static setup below.
                if (secondRoute != null) {
                    Plog.v("Showing poi details route calculation finished after second iteration")
                    val coordinator = fragment.coordinator
                    if (coordinator != null) {
                        coordinator.onPoiDetailRouteCalculationFinished(
                            poi,
                            secondRoute,
                            true,
                            null
                        )
                        // The first attempt's error message is still passed on; the return stops
                        // the onComplete call at the end from running a second time.
                        onComplete.invoke(ptrBaseError?.message)
                        return@post
                    }
                }

                Plog.v("Showing static wayfinding setup: ${ptrBaseError?.message}")
                // With no coordinator this call is skipped, but onComplete below still runs.
                fragment.coordinator?.onStaticWayfindingSetupShow(
                    null,
                    poi
                )
            }

            onComplete.invoke(ptrBaseError?.message)
        }
    }
}
