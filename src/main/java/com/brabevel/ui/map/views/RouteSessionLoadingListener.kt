/*
 * Clears the loading indicator on the POI details view through any listener that implements
 * PoiDetailsEventsListener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class RouteSessionLoadingListener(
    private val mapWidgetBinding: FragmentMapWidgetBinding,
) : Function1<PTRListener, Unit> {
    /**
     * The loading flag is hard-coded to false, so this callback can only end a loading display and
     * never starts one.
     */
    override fun invoke(ptrListener: PTRListener) {
        (ptrListener as? PoiDetailsEventsListener)?.setLoading(mapWidgetBinding.poiDetailsView, false)
    }
}
