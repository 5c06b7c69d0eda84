/*
 * Listener action that sets the POI details view's loading flag to true for each
 * PoiDetailsEventsListener it is applied to, using the view from the map widget binding.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class PoiDetailsLoadingStateAction(
    private val mapWidgetBinding: FragmentMapWidgetBinding
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? PoiDetailsEventsListener)?.setLoading(
            mapWidgetBinding.poiDetailsView,
            true
        )
    }
}
