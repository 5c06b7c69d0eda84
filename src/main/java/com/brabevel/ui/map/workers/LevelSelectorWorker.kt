package com.brabevel.ui.map.workers

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Builds the level selector's entries for a building and hands them to the widget's coordinator.
 */
internal class LevelSelectorWorker {

    /**
     * One entry per level of the building, highest level first. The entry of [level] is selected
     * and the entry of the user's level is marked; null when there is no building.
     */
    fun getLevelModels(building: Building?, level: Level?, lastCalculatedPosition: CalculatedPosition?): List<LevelViewModel>? {
        val levels = building?.levels ?: return null
        val userLevel = lastCalculatedPosition?.level
        return levels.sortedByDescending { it.index }.map {
            LevelViewModel(it, isUserLevel = it == userLevel, isSelected = it == level)
        }
    }

    /**
     * Rebuilds the entries for the building of [level] (or the shown building) and passes them on;
     * onComplete gets the entries, or null when there are none.
     */
    fun updateLevels(
        mapWidget: PTRMapWidgetFragment?,
        level: Level?,
        lastCalculatedPosition: CalculatedPosition?,
        onComplete: ((Any?) -> Unit)? = null,
    ) {
        val building = level?.building ?: mapWidget?.mapFragment?.building
        val models = getLevelModels(building, level, lastCalculatedPosition)
        if (models == null || mapWidget == null) {
            onComplete?.invoke(null)
            return
        }
        mapWidget.executor.runOnUiThread {
            mapWidget.coordinator?.onLevelDataUpdated(models)
            onComplete?.invoke(models)
        }
    }
}
