/*
 * Holds one building filter option with its selection flag and a count that defaults to -1.
 */
package com.brabevel.ui.map.viewmodels.search

data class BuildingFilterViewModel(
    val id: String?,
    val name: String,
    val isUserPositionBuilding: Boolean,
    var isSelected: Boolean,
    var count: Int = -1
)
