/*
 * Receives POI details states, logs the simple class name of the layout state and hands the full
 * state to the fragment to update the POI details UI.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState
import kotlinx.coroutines.flow.FlowCollector

internal class PoiDetailsStateCollector(
    private val fragment: PTRMapWidgetFragment,
) : FlowCollector<PoiDetailsViewState> {

    override suspend fun emit(state: PoiDetailsViewState) {

        Plog.v("Poi Details State Changed to: ${state.poiDetailLayoutState.javaClass.simpleName}")
        fragment.updatePoiDetailsUiWithNewState(state)
    }
}
