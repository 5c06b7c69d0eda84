/*
 * Turns level selector events into the next level selector view state by copying the current
 * state. Guarded branches that find nothing to change return the current state as is and record
 * nothing. The other branches always pass their result to states through
 * levelSelectorViewStatePush. Layout moves between Expanded and Collapsed on taps and map
 * gestures, visibility follows zoom and level data, and the models list carries the per-level
 * selected and user-level flags. Reset clears the recorded states and starts over from a default
 * state.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.ui.map.maprefactor.model.LevelSelectorEvent
import com.brabevel.ui.map.maprefactor.model.LevelSelectorLayoutState
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.util.extensions.levelSelectorViewStatePush

class LevelSelectorStateProvider : StateProvider<LevelSelectorViewState, LevelSelectorEvent>() {

    /**
     * The when covers each event type handled here and returns a state for every branch, so the
     * caller always gets either the same currentState instance or a copy that was just recorded.
     */
    override fun nextState(event: LevelSelectorEvent, currentState: LevelSelectorViewState): LevelSelectorViewState {
        return when (event) {
            is LevelSelectorEvent.LevelSelectorCollapsed -> {
                // Collapsing only makes sense from Expanded; an already collapsed selector is left
                // alone so no duplicate state is recorded.
                if (currentState.levelSelectorLayoutState is LevelSelectorLayoutState.Expanded) {
                    currentState.copy(levelSelectorLayoutState = LevelSelectorLayoutState.Collapsed)
                        .also { states.levelSelectorViewStatePush(it) }
                } else {
                    currentState
                }
            }

            is LevelSelectorEvent.UserLevelChanged -> {
                // A null position gives a null level to compare against. Each entry's user flag is
                // recomputed from scratch, so it moves rather than accumulates.
                val userLevel = event.userPosition?.level
                currentState.copy(
                    models = currentState.models.map { it.copy(isUserLevel = it.level == userLevel) }
                ).also { states.levelSelectorViewStatePush(it) }
            }

            is LevelSelectorEvent.LevelSelectorTapped -> {
                // A tap only expands a collapsed selector; tapping while expanded is a no-op here
                // and is not a toggle.
                if (currentState.levelSelectorLayoutState is LevelSelectorLayoutState.Collapsed) {
                    currentState.copy(levelSelectorLayoutState = LevelSelectorLayoutState.Expanded)
                        .also { states.levelSelectorViewStatePush(it) }
                } else {
                    currentState
                }
            }

            is LevelSelectorEvent.LevelSelectorVisibilityChanged -> {
                currentState.copy(isVisible = event.isVisible)
                    .also { states.levelSelectorViewStatePush(it) }
            }

            is LevelSelectorEvent.MapDidReceiveFling,
            is LevelSelectorEvent.MapDidReceiveTapOnPoi,
            is LevelSelectorEvent.MapDidRotate,
            is LevelSelectorEvent.MapDidScrollTo -> {
                // Any of these map gestures folds an expanded selector back, so the list does not
                // stay open while the user moves the map.
                if (currentState.levelSelectorLayoutState is LevelSelectorLayoutState.Expanded) {
                    currentState.copy(levelSelectorLayoutState = LevelSelectorLayoutState.Collapsed)
                        .also { states.levelSelectorViewStatePush(it) }
                } else {
                    currentState
                }
            }

            is LevelSelectorEvent.MapDidZoom -> {
                // For example, zoom 17 with a building zoom level of 16 gives visible, and 15
                // gives hidden. The selector also collapses, but only when visibility actually
                // flips.
                val isVisible = event.zoomLevel >= event.buildingZoomLevel
                if (currentState.isVisible != isVisible) {
                    currentState.copy(
                        levelSelectorLayoutState = LevelSelectorLayoutState.Collapsed,
                        isVisible = isVisible
                    ).also { states.levelSelectorViewStatePush(it) }
                } else {
                    currentState
                }
            }

            is LevelSelectorEvent.LevelDataUpdated -> {
                currentState.copy(
                    models = event.levelViewModels,
                    isVisible = event.levelViewModels.isNotEmpty() && currentState.isVisible
                ).also { states.levelSelectorViewStatePush(it) }
            }

            is LevelSelectorEvent.SetSelectedLevel -> {
                currentState.copy(
                    models = currentState.models.map {
                        // Every entry whose level matches becomes selected and all others are
                        // deselected. The user flag moves to the matching level only when the
                        // event's model is itself the user level.
                        it.copy(
                            isUserLevel = if (event.levelViewModel.isUserLevel)
                                it.level == event.levelViewModel.level
                            else
                                it.isUserLevel,
                            isSelected = it.level == event.levelViewModel.level
                        )
                    }
                ).also { states.levelSelectorViewStatePush(it) }
            }

            is LevelSelectorEvent.LevelSelectionUpdated -> {
                // Only the first selected entry is used. If none is selected, the index stays null
                // and the event is ignored.
                val selectedModel = currentState.models.firstOrNull { it.isSelected }
                val index = selectedModel?.let { currentState.models.indexOf(it) }
                // When the event gives no level, the selected entry keeps its own level and only
                // its flags change.
                val level = event.level ?: selectedModel?.level
                val isUserLevel = event.userLevel
                val isSelected = event.selected

                if (index != null && level != null) {
                    // Replace the currently selected entry with the updated level model
                    val models = currentState.models.toMutableList()
                    // For example, with models [A, B selected, C] and event level D, position 1
                    // becomes D with the event's user and selected flags.
                    models[index] = LevelViewModel(level, isUserLevel, isSelected)
                    currentState.copy(models = models)
                        .also { states.levelSelectorViewStatePush(it) }
                } else {
                    currentState
                }
            }

            is LevelSelectorEvent.Reset -> {
                // Clearing first leaves the fresh default state as the only recorded entry.
                states.clear()
                LevelSelectorViewState().also { states.levelSelectorViewStatePush(it) }
            }
        }
    }
}
