/*
 * Classifies a map feature by comparing its "typeCode" string property with a fixed code. The
 * match is exact and case-sensitive.
 */
package com.brabevel.ui.map.models

import org.maplibre.geojson.Feature

fun Feature.isQuickAccess(): Boolean {
    return this.getStringProperty("typeCode") == "quick-access"
}

fun Feature.isBuildingOutline(): Boolean {
    return this.getStringProperty("typeCode") == "building-outline"
}

fun Feature.isSiteOutline(): Boolean {
    return this.getStringProperty("typeCode") == "site-outline"
}

fun Feature.isCar(): Boolean {
    return this.getStringProperty("typeCode") == "mark-my-car"
}
