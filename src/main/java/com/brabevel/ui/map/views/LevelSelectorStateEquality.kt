/*
 * Comparison for distinctUntilChanged on level selector states, so that two states are treated as
 * unchanged exactly when equals returns true.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState

internal object LevelSelectorStateEquality : Function2<LevelSelectorViewState, LevelSelectorViewState, Boolean> {
    override fun invoke(old: LevelSelectorViewState, state: LevelSelectorViewState): Boolean {
        return old == state
    }
}
