/*
 * Gives each POI event origin a fixed integer code from 0 (Unknown) to 4.
 */
package com.brabevel.core.analytics.model

enum class PTRPoiEventOrigin(val type: Int) {
    Unknown(0),
    Search(1),
    MapClick(2),
    Categories(3),
    Integration(4)
}
