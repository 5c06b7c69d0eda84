/*
 * Logs and applies each distinct wayfinding view state to the fragment's UI.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectWayfindingState() {
    wayfindingViewModel.wayfindingViewState
        .distinctUntilChanged { old, new ->
            // Skip collection if the state hasn't changed
            old == new
        }
        .collect { state ->
            Plog.v("Wayfinding State Changed to: ${state.wayfindingViewLayoutState.javaClass.simpleName}")
            updateWayfindingUiWithNewState(state)
        }
}
