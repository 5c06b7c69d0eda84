package com.brabevel.ui.map.views

import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState

/**
 * Applies one wayfinding state to the fragment.
 */
internal class WayfindingUiUpdate(
    private val newState: WayfindingViewState,
    private val fragment: PTRMapWidgetFragment,
) : () -> Unit {

    override fun invoke() {
        when (newState.wayfindingViewLayoutState) {
            is WayfindingViewLayoutState.Hidden -> {
                fragment.handleWayfindingHiddenState(state = newState)
            }

            is WayfindingViewLayoutState.Arrived -> {
                fragment.handleWayfindingArrivedState(state = newState)
            }

            is WayfindingViewLayoutState.Static -> {
                // Going from Static to Static only updates the route index. Entering Static from
                // any other state runs the full setup below.
                if (newState.previousWayfindingViewLayoutState == WayfindingViewLayoutState.Static) {
                    fragment.handleStaticRouteIndexUpdate(state = newState)
                } else {
                    val pos = fragment.lastCalculatedPosition?.position
                    val dest = newState.destinationFeature
                    // The last position is replayed to the coordinator only when it is indoors and
                    // its site identifier equals the destination's.
                    if (fragment.lastCalculatedPosition?.type == CalculatedPosition.PositionType.INDOOR &&
                        pos?.siteIdentifier == dest?.position?.siteIdentifier
                    ) {
                        fragment.coordinator?.onPositionChangedIndoors(
                            calculatedPosition = fragment.lastCalculatedPosition
                        )
                    }
                    // The tracking worker is told that wayfinding started before the shown state
                    // is handled.
                    fragment.mapFragment?.trackingModeWorker?.handleWayfindingStarted()
                    fragment.handleWayfindingShownState(state = newState)
                }
            }

            is WayfindingViewLayoutState.Dynamic -> {
                fragment.handleWayfindingShownState(state = newState)
            }
        }
    }
}
