/*
 * Collects the map widget view model's state flow, skipping consecutive equal states, and hands
 * each new state to the fragment's collector.
 */
package com.brabevel.ui.map.views

import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectMapWidgetState() {
    mapWidgetViewModel.widgetState
        .distinctUntilChanged(MapWidgetStateEquality)
        .collect(MapWidgetStateCollector(this))
}
