/*
 * Sends level selector states to a collector bound to this fragment, skipping repeats judged by
 * LevelSelectorStateEquality.
 */
package com.brabevel.ui.map.views

import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectLevelSelectorState() {
    levelSelectorViewModel.levelSelectorState
            .distinctUntilChanged(LevelSelectorStateEquality)
            .collect(LevelSelectorStateCollector(this))
}
