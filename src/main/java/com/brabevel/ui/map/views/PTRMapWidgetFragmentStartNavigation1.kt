/*
 * Callback applied to a listener: when the target is a Poi, it puts the POI details view of the
 * binding into its loading state through a PoiDetailsEventsListener.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class PTRMapWidgetFragmentStartNavigation1(
    private val positionAware: PositionAware,
    private val mapWidgetBinding: FragmentMapWidgetBinding,
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        // Any other PositionAware kind, or a listener that is not a PoiDetailsEventsListener, is
        // left untouched.
        when (positionAware) {
            is Poi -> {
                (it as? PoiDetailsEventsListener)?.setLoading(mapWidgetBinding.poiDetailsView, true)
            }
            else -> {
            }
        }
    }
}
