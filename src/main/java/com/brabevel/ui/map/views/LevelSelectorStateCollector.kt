/*
 * Receives level selector states from a flow, logs each one and pushes it to the fragment to
 * redraw the level selector.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import kotlinx.coroutines.flow.FlowCollector

internal class LevelSelectorStateCollector(
    private val fragment: PTRMapWidgetFragment,
) : FlowCollector<LevelSelectorViewState> {

    override suspend fun emit(state: LevelSelectorViewState) {

        // Only the layout state's class name is logged, not its contents.
        Plog.v("Level Selector State Changed to: ${state.levelSelectorLayoutState.javaClass.simpleName}")
        fragment.updateLevelSelectorUiWithNewState(state)
    }
}
