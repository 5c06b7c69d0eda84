/*
 * The layouts the route summary view can take. Because the class is sealed, a when over it can be
 * exhaustive.
 */
package com.brabevel.ui.map.maprefactor.model

internal sealed class RouteSummaryViewLayoutState {
    data object Hidden : RouteSummaryViewLayoutState()
    data object Loading : RouteSummaryViewLayoutState()
    data object Base : RouteSummaryViewLayoutState()
    data object Expanded : RouteSummaryViewLayoutState()
    data object Collapsed : RouteSummaryViewLayoutState()
}
