/*
 * Static wayfinding setup callbacks; each has an empty default body, so implementers override only
 * the events they need.
 */
package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

interface StaticWayfindingSetupEventsListener: PTRListener {

    fun onStaticWayfindingSetupCancel() { }

    /**
     * Route and error are both nullable, so a handler must check each before use.
     */
    fun onStaticWayfindingSetupCompleted(source: PTRFeature, destination: PTRFeature, route: Route?, error: PTRBaseError?) { }

    fun onStaticWayfindingSetupShow(source: PTRFeature?, destination: PTRFeature) { }
}
