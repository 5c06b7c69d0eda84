/*
 * Used for the hidden state, this acts like PoiDetailsBaseStateAction: any
 * PoiDetailsEventsListener gets the binding's POI details view with loading set to false.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class PoiDetailsHiddenStateAction(
    private val mapWidgetBinding: FragmentMapWidgetBinding
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? PoiDetailsEventsListener)?.setLoading(
            mapWidgetBinding.poiDetailsView,
            false
        )
    }
}
