/*
 * Four singleton display modes of the wayfinding view; a when over this type must handle each.
 */
package com.brabevel.ui.map.maprefactor.model

sealed class WayfindingViewLayoutState {
    data object Hidden : WayfindingViewLayoutState()

    data object Dynamic : WayfindingViewLayoutState()

    data object Static : WayfindingViewLayoutState()

    data object Arrived : WayfindingViewLayoutState()
}
