/*
 * Finishes static wayfinding setup for a destination POI. An error goes straight to onComplete
 * with its message. Otherwise the work is handed to componentsShownTaskHandler and then posted to
 * the POI details view. That posted work advertises the setup-show event for the POI and then
 * completes with null.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener

internal class StaticWayfindingSetupHandler(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit,
    private val poi:Poi
) : (PTRBaseError?) -> Unit {
    /**
     * On error, onComplete is called with the error message and no setup event is sent.
     */
    override fun invoke(error: PTRBaseError?) {
        if (error != null) {
            Plog.v("Static wayfinding setup failed. error: $error")
            onComplete.invoke(error.message)
            return
        }

        fragment.componentsShownTaskHandler.handle {
            // If the binding or its details view is null, nothing is posted, so neither the event
            // nor onComplete happens.
            fragment.mapWidgetBinding?.poiDetailsView?.post {
                Plog.v("Static wayfinding setup: destination poi shown. error: $error")
                fragment.advertise {                                                                                         (it as? StaticWayfindingSetupEventsListener)?.run{onStaticWayfindingSetupShow(null, destination = poi)}                        }
                onComplete.invoke(error?.message)
            }
        }
    }
}
