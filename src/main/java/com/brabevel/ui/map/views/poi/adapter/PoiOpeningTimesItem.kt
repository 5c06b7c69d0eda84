/*
 * Holds one opening-times row: a day label and its text.
 */
package com.brabevel.ui.map.views.poi.adapter

internal data class PoiOpeningTimesItem(
   val day: String,
   val openingTimesInformation: String
)
