/*
 * Applies one captured StaticWayfindingSetupViewState to the map widget fragment by branching on
 * its layout state. Hidden tears down the panels and cancels route calculation. Calculating starts
 * a route request whose result comes back through StaticWayfindingRouteCallback. Both setup states
 * pass to the fragment's ready-to-calculate handler, RoutePanel opens the route setup panel, and
 * SelectFromMap manages highlights, the selection sheet and level selector visibility. The state
 * is fixed at construction, so invoking this later still applies that snapshot.
 */
package com.brabevel.ui.map.views

import android.view.View
import androidx.core.view.isVisible
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewLayoutState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState

internal class StaticWayfindingSetupUiUpdate(
    private val newState: StaticWayfindingSetupViewState,
    private val fragment: PTRMapWidgetFragment,
) : () -> Unit {

    override fun invoke() {
        when (newState.layoutState) {
            is StaticWayfindingSetupViewLayoutState.Hidden -> {
                // The bottom margin goes back to 0 and highlights are cleared. Any pending
                // calculation is cancelled, and the callback's own Calculating check also drops
                // results that arrive after this point.
                fragment.setComponentContainerBottomMargin(0)
                fragment.mapFragment?.unhighlightAllFeatures()
                fragment.ptrSiteDataProvider.cancelCurrentRouteCalculation()
                fragment.mapWidgetBinding?.staticWayfindingSetupView?.setLoading(loading = false)
                fragment.mapWidgetBinding?.staticWayfindingSetupView?.hideWithAnimation()
                fragment.mapWidgetBinding?.routeSetupPanel?.hide()
                fragment.mapWidgetBinding?.selectFromMapSheet?.hide()
            }

            is StaticWayfindingSetupViewLayoutState.Calculating -> {

                // Both endpoints are required. A missing one is logged and returns from the whole
                // invoke, so the loading indicator is left unchanged.
                val to = newState.to ?: run {
                    Plog.e("No 'to' feature to calculate route")
                    return
                }

                val from = newState.from ?: run {
                    Plog.e("No 'from' feature to calculate route")
                    return
                }

                val wayfindingCallback = StaticWayfindingRouteCallback(fragment, from, to)

                // Loading is switched on before the request, and StaticWayfindingRouteCallback
                // switches it off when it delivers a result.
                fragment.mapWidgetBinding?.staticWayfindingSetupView?.setLoading(loading = true)

                fragment.ptrSiteDataProvider.getRoute(
                    from = from,
                    to = to,
                    onComplete = wayfindingCallback
                )
            }

            is StaticWayfindingSetupViewLayoutState.StaticWayfindingSetupCompletedWithNoDistance -> {
                fragment.coordinator?.onLevelSelectorVisibilityChanged(isVisible = false)
                // The two setup states share one handler and differ only in isDestinationSame,
                // which is true for the no-distance case; only StaticWayfindingSetup also hides
                // the tracking mode button.
                fragment.handleReadyToCalculateRouteState(newState = newState, isDestinationSame = true)
            }

            StaticWayfindingSetupViewLayoutState.StaticWayfindingSetup -> {
                fragment.coordinator?.onLevelSelectorVisibilityChanged(isVisible = false)
                fragment.mapTrackingModeButton?.visibility = View.GONE
                fragment.handleReadyToCalculateRouteState(newState = newState, isDestinationSame = false)
            }

            StaticWayfindingSetupViewLayoutState.RoutePanel -> {
                fragment.coordinator?.onLevelSelectorVisibilityChanged(isVisible = false)
                fragment.mapTrackingModeButton?.visibility = View.GONE
                fragment.mapWidgetBinding?.startingPointPinView?.gone()
                fragment.searchFragment?.hide()
                fragment.mapWidgetBinding?.staticWayfindingSetupView?.hideWithAnimation()
                fragment.mapWidgetBinding?.selectFromMapSheet?.hide()
                // The route setup panel is prefilled with newState.searchText.
                fragment.mapWidgetBinding?.routeSetupPanel?.show(initialSearchText = newState.searchText)
            }

            StaticWayfindingSetupViewLayoutState.SelectFromMap -> {
                // toList takes a copy, so unhighlighting below does not change the list being
                // read.
                val selectedFeatures = fragment.mapFragment?.highlightedFeatures?.toList()
                // With two or more highlights, only the one at index 1 is removed; for example,
                // with three highlights the ones at indexes 0 and 2 stay highlighted.
                if ((selectedFeatures?.size ?: 0) > 1) {
                    selectedFeatures?.getOrNull(index = 1).let {
                        if (it != null) {
                            fragment.mapFragment?.unhighlightFeature(it)
                        }
                    }
                }
                fragment.mapTrackingModeButton?.visibility = View.VISIBLE

                fragment.mapWidgetBinding?.selectFromMapSheet?.updateValidationUI(
                    isValid = newState.isMapDestinationPositionPinValid
                )

                // The sheet swap and handleSelectFromMapShown run only when the sheet is not yet
                // visible, so repeated SelectFromMap updates only refresh validation and the level
                // selector. A null binding compares as not false, so it skips this block.
                if (fragment.mapWidgetBinding?.selectFromMapSheet?.isVisible == false) {
                    fragment.handleSelectFromMapShown()
                    fragment.mapWidgetBinding?.routeSetupPanel?.hide()
                    fragment.mapWidgetBinding?.staticWayfindingSetupView?.hideWithAnimation()
                }

                val buildingOutlineZoomLevel =
                    fragment.mapFragment?.buildingOutlineZoomLevel ?: 17.0
                val isZoomLevelPermitted = (fragment.mapFragment?.zoomLevel?.let {
                    it >= buildingOutlineZoomLevel
                } == true)
                // The level selector shows only when the pin is valid and the zoom is at or above
                // the outline level; for example, zoom 16.5 against 17.0 hides it even with a
                // valid pin.
                fragment.coordinator?.onLevelSelectorVisibilityChanged(
                    isVisible = newState.isMapDestinationPositionPinValid && isZoomLevelPermitted
                )
            }
        }
    }
}
