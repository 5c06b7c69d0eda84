/*
 * Equality check used to drop consecutive POI details states that equals considers identical.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState

internal object PoiDetailsStateEquality : Function2<PoiDetailsViewState, PoiDetailsViewState, Boolean> {
    override fun invoke(old: PoiDetailsViewState, state: PoiDetailsViewState): Boolean {
        return old == state
    }
}
