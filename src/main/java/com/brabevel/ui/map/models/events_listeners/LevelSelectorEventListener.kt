/*
 * Declares internal level-selector callbacks for level data, selection, zoom, idle and click
 * events; each has an empty default body, so an implementer overrides only the ones it needs.
 */
package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Level
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.level_selector.LevelSelectorView

internal interface LevelSelectorEventListener : PTRListener {

    fun onLevelDataUpdated(levelViewModels: List<LevelViewModel>) {}
    /**
     * The level argument is nullable, so receivers must handle a selection update that carries no
     * level.
     */
    fun onLevelSelectionUpdated(level: Level?, userLevel: Boolean, selected: Boolean) {}
    fun setSelectedLevel(levelViewModel: LevelViewModel) {}
    fun onMapIdle(currentZoomLevel: Double, maxBuildingZoomLevel: Double) {}
    fun onMapDidZoom(currentZoomLevel: Double, maxBuildingZoomLevel: Double, ) {}
    fun onLevelSelected(levelSelectorView: LevelSelectorView, levelViewModel: LevelViewModel) {}
    fun onLevelSelectorClicked(levelSelectorView: LevelSelectorView) {}
}
