/*
 * Given a vertical margin, it centers the map on the state's source feature at default zoom,
 * chains a highlighter to run on completion, and applies the margin to the component container.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState

/**
 * Focuses the map on the route source, then highlights source and destination.
 */
internal class RouteSourceFocusAction(
    private val newState: StaticWayfindingSetupViewState,
    private val view: StaticWayfindingSetupView,
    private val fragment: PTRMapWidgetFragment
) : (Int) -> Unit {
    override fun invoke(yMargin: Int) {
        val from = newState.from
        // With no source, neither the focus nor the margin change happens.
        if (from == null) {
            Plog.e("No source feature is defined")
            return
        }
        // All four padding values are zero because DoubleArray(4) is zero-filled.
        fragment.focusMapOnPosition(
            position = from.position,
            zoomToDefault = true,
            padding = DoubleArray(4),
            onComplete = RouteFeaturesHighlighter(newState, view, fragment, from)
        )
        fragment.setComponentContainerBottomMargin(marginBottom = yMargin)
    }
}
