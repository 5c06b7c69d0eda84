/*
 * Deferred action that holds the mark my car sheet, the map widget binding and the new view state,
 * and on invoke hands all three to the fragment's saveMarkCarPosition.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet

/**
 * Save Mark my car action
 */
internal class SaveMarkCarAction(
    private val fragment: PTRMapWidgetFragment,
    private val markMyCarSheet: MarkMyCarBottomSheet,
    private val mapWidgetBinding: FragmentMapWidgetBinding,
    private val newState: MarkMyCarViewState
) : Function0<Unit> {

    override fun invoke() {
        // The state saved is the one captured at construction.
        fragment.saveMarkCarPosition(
            markMyCarSheet = markMyCarSheet,
            mapWidgetBinding = mapWidgetBinding,
            newState = newState
        )
    }
}
