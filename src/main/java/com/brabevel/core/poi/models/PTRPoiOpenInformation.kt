package com.brabevel.core.poi.models

/**
 * Model for schedule information about pois.
 */
data class PTRPoiOpenInformation(val statusText: String, val state: PTRPoiOpenState)
