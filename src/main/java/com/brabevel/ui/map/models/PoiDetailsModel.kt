/*
 * Holds one Poi with its route duration and mutable selection, route-calculation and position
 * state.
 */
package com.brabevel.ui.map.models

import com.brabevel.core.poi.models.Poi

data class PoiDetailsModel(
    val poi: Poi,
    var duration: Int,
    val routingEnabled: Boolean,
    var isSelected: Boolean = false,
    var isCalculatingRoute: Boolean = false,
    var position: Int = 0
)
