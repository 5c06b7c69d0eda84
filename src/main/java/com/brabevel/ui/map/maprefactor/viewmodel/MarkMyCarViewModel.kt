/*
 * Exposes the mark-my-car view state behind an enable flag and inherits route calculation from
 * BaseViewModel.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MarkMyCarViewModel : BaseViewModel() {
    var isMarkMyCarEnabled: Boolean = true

    private val _markMyCarState = MutableStateFlow(value = MarkMyCarViewState())
    internal val markMyCarState: StateFlow<MarkMyCarViewState> = _markMyCarState

    internal fun updateMarkMyCarViewState(newState: MarkMyCarViewState) {
        // While the feature is disabled, updates are dropped and the flow keeps its last value.
        // Turning the flag back on does not replay the dropped updates.
        if (!isMarkMyCarEnabled) {
            Plog.i("Mark My Car feature is disabled. Ignoring state update.")
            return
        }

        _markMyCarState.value = newState
    }
}
