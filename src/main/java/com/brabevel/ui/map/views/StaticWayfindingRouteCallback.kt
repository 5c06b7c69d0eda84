/*
 * Completion callback for a route request between two features. It first confirms that the setup
 * view model is still in Calculating, then on the UI thread turns off the loading indicator and
 * advertises a StaticWayfindingSetupListener with the route and error exactly as received.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewLayoutState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState

internal class StaticWayfindingRouteCallback(
    private val fragment: PTRMapWidgetFragment,
    private val from: PTRFeature,
    private val to: PTRFeature,
) : (Route?, PTRBaseError?) -> Unit {

    override fun invoke(route: Route?, error: PTRBaseError?) {
        // The plain as cast throws if the state value is null or of any other type.
        val currentState = fragment.staticWayfindingSetupViewModel.state.value as StaticWayfindingSetupViewState
        // A result that arrives after the state has moved on, for example to Hidden, is dropped so
        // it cannot overwrite the newer state.
        if (currentState.layoutState !is StaticWayfindingSetupViewLayoutState.Calculating) {
            Plog.w("No need to notify the result as the state has changed.")
            return
        }
        // The state check runs on the calling thread, and only the view and listener work is
        // posted to the UI thread.
        fragment.executor.runOnUiThread {
            fragment.mapWidgetBinding?.staticWayfindingSetupView?.setLoading(loading = false)
            fragment.advertise(
                StaticWayfindingSetupListener(
                    from = from,
                    to = to,
                    route = route,
                    ptrBaseError = error
                )
            )
        }
    }
}
