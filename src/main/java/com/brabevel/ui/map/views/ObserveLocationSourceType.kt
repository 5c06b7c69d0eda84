package com.brabevel.ui.map.views

import P9.f_2

internal suspend fun PTRMapWidgetFragment.observeLocationSourceType() {
    // Collects the location source state, mapped by LocationSourceTypeMapper, into a collector
    // bound to this fragment.
    f_2.g(mapWidgetViewModel.locationSourceTypeState, LocationSourceTypeMapper).collect(
        LocationSourceTypeCollector(this)
    )
}
