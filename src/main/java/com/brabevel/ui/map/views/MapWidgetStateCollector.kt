/*
 * Receives map widget states, logs the layout transition and asks the fragment to update the
 * widget UI with the new state.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import kotlinx.coroutines.flow.FlowCollector

internal class MapWidgetStateCollector(
    private val fragment: PTRMapWidgetFragment,
) : FlowCollector<MapWidgetState> {

    override suspend fun emit(state: MapWidgetState) {
        val simplecurrentLayoutState = state.currentLayoutState.javaClass.simpleName
        // The previous layout state may be null, for example on the first state, and the log then
        // shows 'null'.
        val simplepreviousLayoutState = state.previousLayoutState?.javaClass?.simpleName

        Plog.v("Widget State Changed to: '$simplecurrentLayoutState' from: '$simplepreviousLayoutState'")
        // The fragment receives the whole state, not just the layout class names used for logging.
        fragment.updateWidgetUiWithNewState(state)
    }
}
