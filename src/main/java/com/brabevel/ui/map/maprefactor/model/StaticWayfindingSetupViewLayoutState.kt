/*
 * Closed set of singleton objects naming which panel of the static wayfinding setup is shown, so a
 * when-expression over it must handle all six.
 */
package com.brabevel.ui.map.maprefactor.model

sealed class StaticWayfindingSetupViewLayoutState {
    data object Calculating : StaticWayfindingSetupViewLayoutState()

    data object StaticWayfindingSetup : StaticWayfindingSetupViewLayoutState()

    data object SelectFromMap : StaticWayfindingSetupViewLayoutState()

    data object StaticWayfindingSetupCompletedWithNoDistance : StaticWayfindingSetupViewLayoutState()

    data object RoutePanel : StaticWayfindingSetupViewLayoutState()

    /**
     * Default layoutState of StaticWayfindingSetupViewState.
     */
    data object Hidden : StaticWayfindingSetupViewLayoutState()
}
