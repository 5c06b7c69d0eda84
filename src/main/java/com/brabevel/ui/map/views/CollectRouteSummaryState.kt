/*
 * Logs and applies each distinct route summary state to the fragment's UI.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectRouteSummaryState() {
    routeSummaryRefactoredViewModel.routeSummaryState
            .distinctUntilChanged { old, new -> old == new }
            .collect { state ->
                Plog.v("Route Summary State Changed to: ${state.routeSummaryViewLayoutState.javaClass.simpleName}")
                updateRouteSummaryUiWithNewState(state)
            }
}
