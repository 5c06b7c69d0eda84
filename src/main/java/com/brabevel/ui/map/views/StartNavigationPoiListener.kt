/*
 * Runs once per listener it is given. It turns off the POI details view's loading state only when
 * the given position is a Poi and the listener handles POI details events; every other case is
 * skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class StartNavigationPoiListener(
    private val positionAware: PositionAware,
    private val mapWidgetBinding: FragmentMapWidgetBinding,
) : (PTRListener) -> Unit {

    override fun invoke(ptrListener: PTRListener) {
        if (positionAware is Poi) (ptrListener as? PoiDetailsEventsListener)?.setLoading(
            mapWidgetBinding.poiDetailsView,
            false
        )
    }
}
