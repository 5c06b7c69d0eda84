/*
 * Turns off the loading indicator on the binding's POI details view each time it is invoked.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding

internal class HidePoiDetailsLoading(
    private val mapWidgetBinding: FragmentMapWidgetBinding
) : () -> Unit {
    override fun invoke() {
        mapWidgetBinding.poiDetailsView.setLoading(false)
    }
}
