/*
 * Logs and applies each distinct mark-my-car state to the fragment's UI.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.toPrettyString
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectMarkMyCarState() {
    // Equal consecutive states are dropped, and collect suspends the caller until the flow ends or
    // the coroutine is cancelled.
    markMyCarViewModel.markMyCarState
            .distinctUntilChanged { old, new -> old == new }
            .collect { state ->
                Plog.v("MarkMyCar State Changed to: ${state.toPrettyString()}")
                updateMarkMyCarUiWithNewState(state)
            }
}
