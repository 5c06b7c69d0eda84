package com.brabevel.ui.map.maprefactor.model

import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel

/**
 * Defaults describe an empty, collapsed, hidden selector; as a data class, equality compares all
 * three fields.
 */
data class LevelSelectorViewState(
    val models: List<LevelViewModel> = emptyList(),
    val levelSelectorLayoutState: LevelSelectorLayoutState = LevelSelectorLayoutState.Collapsed,
    val isVisible: Boolean = false
) {
    // Like toString, but lists only the level names instead of the full models
    fun toPrettyString(): String {
        return "LevelSelectorViewState(models=${models.map { it.level.name }}, levelSelectorLayoutState=$levelSelectorLayoutState, isVisible=$isVisible)"
    }
}
