/*
 * Lists what the caller was trying to do when an error arose; intentCode supplies the optional
 * last segment of the dotted error code.
 */
package com.brabevel.core.util.models.error

import com.brabevel.core.geojson.PTRFeature

sealed class ErrorIntent(val intentCode: Int) {
    data object START_SDK: ErrorIntent(1)
    data object SHOW_SITE: ErrorIntent(2)
    data object SHOW_BUILDING: ErrorIntent(3)
    data object SHOW_LEVEL: ErrorIntent(4)
    data object SHOW_POI: ErrorIntent(5)
    data object SHOW_CATEGORY: ErrorIntent(6)
    /**
     * The destination travels along for callers, but the code stays 7 whatever it holds, and
     * equality between two instances compares destination.
     */
    data class  SHOW_WAYFINDING(val destination: PTRFeature?): ErrorIntent(7)
    data class NAVIGATE (val destination: PTRFeature?): ErrorIntent(8)
    data object MAPLIBRE_INITIALIZATION: ErrorIntent(9)
    data object TRACKING_MODE_CHANGE: ErrorIntent(10)

    data object PERFORM_QR_CODE_OPERATIONS: ErrorIntent(11)
    data object HIGHLIGHT_POI: ErrorIntent(12)

    data object SEARCH: ErrorIntent(13)
    data class STATIC_NAVIGATE (val destination: PTRFeature?, val from: PTRFeature?): ErrorIntent(14)
    }
