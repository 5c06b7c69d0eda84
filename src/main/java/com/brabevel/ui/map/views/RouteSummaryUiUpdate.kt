/*
 * Applies a route summary view state to the map widget when invoked. Base and Loading go to
 * fragment handlers, while Expanded, Collapsed and Hidden act on the route summary view directly.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewLayoutState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState

internal class RouteSummaryUiUpdate(
    private val newState: RouteSummaryViewState,
    private val fragment: PTRMapWidgetFragment,
    private val mapWidgetBinding: FragmentMapWidgetBinding,
) : () -> Unit {

    override fun invoke() {
        when (newState.routeSummaryViewLayoutState) {
            is RouteSummaryViewLayoutState.Base ->
                fragment.handleRouteSummaryBaseState(
                    newState,
                    mapWidgetBinding
                )

            is RouteSummaryViewLayoutState.Expanded ->
                mapWidgetBinding.routeSummaryView.expand()

            is RouteSummaryViewLayoutState.Hidden -> {
                // Loading is switched off inside the callback passed to hide, so it is reset as
                // part of the hide step whenever that callback runs.
                mapWidgetBinding.routeSummaryView.hide {
                    mapWidgetBinding.routeSummaryView.setLoading(false)
                }
            }

            is RouteSummaryViewLayoutState.Collapsed ->
                mapWidgetBinding.routeSummaryView.collapse()

            RouteSummaryViewLayoutState.Loading -> fragment.handleRouteSummaryLoadingState(
                newState
            )
        }
    }
}
