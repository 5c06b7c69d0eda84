/*
 * Refreshes the location source banner each time the source type changes, or only logs if the
 * location indicator button is disabled.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectLocationSourceType() {
    mapWidgetViewModel.locationSourceTypeState
        .distinctUntilChanged { old, new ->
            // Skip collection if the source type hasn't changed
            old == new
        }
        .collect { type ->
            if (widgetConfig.isLocationIndicatorButtonEnabled) {
                updateLocationSourceBanner(type)
            } else {
                Plog.v("Location source banner is disabled")
            }
        }
}
