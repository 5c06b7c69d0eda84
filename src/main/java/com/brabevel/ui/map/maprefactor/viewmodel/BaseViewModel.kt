/*
 * Runs one route request at a time and lets callers invalidate a request that is still in flight.
 * onRouteRequested claims the isCalculatingNavigation flag, records the current request id and
 * asks the fragment's site data provider for a route. cancelRouteCalculation increments the id and
 * releases the flag, so a later callback whose id no longer matches is ignored.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import androidx.lifecycle.ViewModel
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

open class BaseViewModel: ViewModel() {
    internal var routeCalculationTask: FutureTask<*>? = null
    internal val isCalculatingNavigation = AtomicBoolean(false)
    /**
     * Generation counter: each cancel makes the callback of every earlier request stale.
     */
    private val routeRequestId = AtomicInteger(0)

    fun cancelRouteCalculation() {
        routeCalculationTask?.cancel(true)
        routeCalculationTask = null
        routeRequestId.incrementAndGet()
        isCalculatingNavigation.set(false)
    }

    fun onRouteRequested(destination: PositionAware,
                         ptrMapWidgetFragment: PTRMapWidgetFragment,
                         stateCondition: () -> Boolean,
                         onRouteCalculationDone: (Route?, PTRBaseError?) -> Unit) {
        // The task runs at once through also { it.run() }, on the calling thread, and only then is
        // stored in routeCalculationTask.
        routeCalculationTask = FutureTask {
            // A request made while another is in flight does nothing; it is not queued.
            if(!isCalculatingNavigation.compareAndSet(false, true)) {
                Plog.v("Route calculation is in progress. Returning")
                return@FutureTask
            }

            Plog.v("Route calculation started")
            val requestId = routeRequestId.get()
            ptrMapWidgetFragment.ptrSiteDataProvider.getRoute(
                destination = destination,
                onComplete = { route, error ->
                    Plog.v("Route calculation done. Error: ${error?.cause?.name}")
                    if(routeRequestId.get() == requestId) {
                        // Only the current request releases the flag. stateCondition is checked at
                        // completion, so a result that arrives after the caller's state changed is
                        // dropped, although the flag is still cleared.
                        isCalculatingNavigation.set(false)
                        if(stateCondition()) {
                            onRouteCalculationDone(route, error)
                        }
                    }
                }
            )
        }.also {
            it.run()
        }
    }
}
