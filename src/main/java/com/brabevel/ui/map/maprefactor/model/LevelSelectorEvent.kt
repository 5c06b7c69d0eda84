/*
 * Models the level selector's inputs as one sealed hierarchy: map gestures and zoom, visibility
 * changes, user-position and level-data updates, and selection actions. Objects mark payload-free
 * signals, and data classes carry values, so a `when` over it can be exhaustive without an else
 * branch.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel

sealed class LevelSelectorEvent {
    data object MapDidRotate : LevelSelectorEvent()
    data object MapDidScrollTo : LevelSelectorEvent()
    data class MapDidZoom(val zoomLevel: Double, val buildingZoomLevel: Double) : LevelSelectorEvent()
    data class LevelSelectorVisibilityChanged(val isVisible: Boolean) : LevelSelectorEvent()
    data object MapDidReceiveTapOnPoi : LevelSelectorEvent()
    data object MapDidReceiveFling : LevelSelectorEvent()
    /**
     * The position is nullable, so this event can be sent with no position.
     */
    data class UserLevelChanged(val userPosition: CalculatedPosition?) : LevelSelectorEvent()
    data object Reset : LevelSelectorEvent()
    data class LevelDataUpdated(val levelViewModels: List<LevelViewModel>) : LevelSelectorEvent()
    data object LevelSelectorCollapsed : LevelSelectorEvent()
    /**
     * The level defaults to null, so a tap can be raised without naming a level.
     */
    data class LevelSelectorTapped(val selectedLevel: Level? = null) : LevelSelectorEvent()
    data class LevelSelectionUpdated(val level: Level?, val userLevel: Boolean, val selected: Boolean) : LevelSelectorEvent()
    data class SetSelectedLevel(val levelViewModel: LevelViewModel) : LevelSelectorEvent()
}
