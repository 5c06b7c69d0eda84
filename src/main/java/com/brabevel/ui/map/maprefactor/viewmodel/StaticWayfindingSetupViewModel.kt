/*
 * Holds static wayfinding setup state that updateState replaces. The getter returns the
 * MutableStateFlow itself, so holders of it can also write to it directly.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState

import kotlinx.coroutines.flow.MutableStateFlow

class StaticWayfindingSetupViewModel: BaseViewModel() {
    private val _state = MutableStateFlow(StaticWayfindingSetupViewState())
    val state: MutableStateFlow<StaticWayfindingSetupViewState>
        get() = _state

    fun updateState(newState: StaticWayfindingSetupViewState) {
        _state.value = newState
    }
}
