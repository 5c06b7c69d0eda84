/*
 * Collects the POI details state flow, dropping consecutive equal states, and forwards each change
 * to the fragment's POI details collector.
 */
package com.brabevel.ui.map.views

import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectPoiDetailsState() {
    poiDetailsViewModel.poiDetailsState
        .distinctUntilChanged(PoiDetailsStateEquality)
        .collect(PoiDetailsStateCollector(this))
}
