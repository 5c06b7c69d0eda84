/*
 * Listener action that sets the POI details view's loading flag to false, handing the binding's
 * view to each PoiDetailsEventsListener it is applied to and ignoring other listeners.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class PoiDetailsBaseStateAction(private val mapWidgetBinding: FragmentMapWidgetBinding) :
    (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? PoiDetailsEventsListener)?.setLoading(
            mapWidgetBinding.poiDetailsView,
            false
        )
    }
}
