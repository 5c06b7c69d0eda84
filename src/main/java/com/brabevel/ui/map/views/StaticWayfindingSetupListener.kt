/*
 * Holds the result of a static wayfinding setup: the from and to features, a nullable route and a
 * nullable error. It delivers them to each listener that handles static wayfinding setup events
 * and ignores any other listener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

class StaticWayfindingSetupListener(
    private val from: PTRFeature,
    private val to: PTRFeature,
    private val route: Route?,
    private val ptrBaseError: PTRBaseError?
) :
    (PTRListener) -> Unit {

    override fun invoke(ptrListener: PTRListener) {
        (ptrListener as? StaticWayfindingSetupEventsListener)?.onStaticWayfindingSetupCompleted(
            from, to, route, ptrBaseError
        )
    }
}
