/*
 * Answers whether the mark-my-car details layout is in the Navigating state.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState

internal class IsMarkMyCarNavigating(private val fragment: PTRMapWidgetFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        // This expects the current state value to be a MarkMyCarViewState, because the plain cast
        // would throw otherwise, and it reads the value fresh on every call.
        return (fragment.markMyCarViewModel.markMyCarState.value as MarkMyCarViewState).markMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Navigating
    }
}
