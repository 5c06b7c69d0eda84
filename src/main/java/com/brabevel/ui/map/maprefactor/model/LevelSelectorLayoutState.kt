package com.brabevel.ui.map.maprefactor.model

/**
 * Whether the level selector shows only the selected level or the whole list of levels.
 */
sealed class LevelSelectorLayoutState {

    data object Collapsed : LevelSelectorLayoutState()
    data object Expanded : LevelSelectorLayoutState()

}
