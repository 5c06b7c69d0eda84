/*
 * Comparison for distinctUntilChanged on map widget states; consecutive states that are equal by
 * equals are not re-emitted.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.MapWidgetState

internal object MapWidgetStateEquality : Function2<MapWidgetState, MapWidgetState, Boolean> {
    override fun invoke(old: MapWidgetState, state: MapWidgetState): Boolean {
        return old == state
    }
}
