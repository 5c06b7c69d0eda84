/*
 * Holds an immutable snapshot of the select-from-map UI; the defaults describe a hidden, invisible
 * panel with no point or level chosen.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Level

internal data class SelectFromMapViewState(
    val layoutState: SelectFromMapViewLayoutState = SelectFromMapViewLayoutState.Hidden,
    val isVisible: Boolean = false,
    val isLocationValid: Boolean = true,
    val selectedLocation: GeoPoint? = null,
    val selectedLevel: Level? = null
)
