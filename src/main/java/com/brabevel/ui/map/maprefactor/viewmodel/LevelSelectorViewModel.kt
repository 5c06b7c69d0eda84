/*
 * Holds the level selector's view state in a StateFlow for the UI to observe.
 * updateLevelSelectorState replaces the whole state, and an update equal to the current value
 * emits nothing.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import androidx.lifecycle.ViewModel
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LevelSelectorViewModel : ViewModel() {
    private val _levelSelectorState = MutableStateFlow(value = LevelSelectorViewState())
    val levelSelectorState: StateFlow<LevelSelectorViewState> = _levelSelectorState

    fun updateLevelSelectorState(newState: LevelSelectorViewState) {
        _levelSelectorState.value = newState
    }
}
