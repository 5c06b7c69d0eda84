/*
 * Applies one WayfindingViewState to the map widget fragment by dispatching on its layout state to
 * the fragment's hidden, arrived and shown handlers. In the Static case, a repeated Static update
 * only refreshes the route index. Entering Static from another state may first forward the indoor
 * position, then notifies the tracking mode worker and shows the wayfinding view.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState

internal class WayfindingUiUpdate(
    private val newState: WayfindingViewState,
    private val fragment: PTRMapWidgetFragment,
) : () -> Unit {

    override fun invoke() {
        when (newState.wayfindingViewLayoutState) {
            is WayfindingViewLayoutState.Hidden -> {
                fragment.handleWayfindingHiddenState(newState = newState)
            }

            is WayfindingViewLayoutState.Arrived -> {
                fragment.handleWayfindingArrivedState(newState = newState)
            }

            is WayfindingViewLayoutState.Static -> {
                // Consecutive Static states mean the static route is already displayed, so only
                // the route index is updated.
                if (newState.previousWayfindingViewLayoutState == WayfindingViewLayoutState.Static) {
                    fragment.handleStaticRouteIndexUpdate(newState = newState)
                } else {
                    val pos = fragment.lastCalculatedPosition?.position
                    val dest = newState.destinationFeature
                    // The last position reaches the coordinator only when it is INDOOR and its
                    // site matches the destination's site; a position at another site leaves the
                    // coordinator untouched.
                    if (fragment.lastCalculatedPosition?.type == CalculatedPosition.PositionType.INDOOR &&
                        pos?.siteIdentifier == dest?.position?.siteIdentifier
                    ) {
                        fragment.coordinator?.onPositionChangedIndoors(
                            currentPosition = fragment.lastCalculatedPosition
                        )
                    }
                    // The tracking mode worker learns that wayfinding started before the shown
                    // handler runs.
                    fragment.mapFragment?.trackingModeWorker?.handleWayfindingStarted()
                    fragment.handleWayfindingShownState(newState = newState)
                }
            }

            is WayfindingViewLayoutState.Dynamic -> {
                fragment.handleWayfindingShownState(newState = newState)
            }
        }
    }
}
