/*
 * Layouts of the select-from-map view. These are plain objects, not data objects, so toString
 * gives no readable name.
 */
package com.brabevel.ui.map.maprefactor.model

internal sealed class SelectFromMapViewLayoutState {
    object Hidden : SelectFromMapViewLayoutState()
    object Shown : SelectFromMapViewLayoutState()
    object Cancel : SelectFromMapViewLayoutState()
    object Confirm : SelectFromMapViewLayoutState()
    object MapMoveStart : SelectFromMapViewLayoutState()
}
