/*
 * Closed set of events for the POI details sheet: showing a POI with its analytics origin,
 * dismiss, collapse, expand and reset, route taps, and a route-calculation result.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.PoiDetailsModel

/**
 * Being sealed, a when over these events can be exhaustive without an else branch.
 */
internal sealed class PoiDetailsEvent {
    data class ShowPoiDetails(
        val poiDetailsModel: PoiDetailsModel,
        val origin: PTRPoiEventOrigin
    ) : PoiDetailsEvent()

    /**
     * Data objects are single instances with readable toString output.
     */
    data object Dismissed : PoiDetailsEvent()

    data object Collapsed : PoiDetailsEvent()

    data object Expanded : PoiDetailsEvent()

    data object Reset : PoiDetailsEvent()

    data class TakeMeThereTapped(
        val poi: Poi,
    ) : PoiDetailsEvent()

    data class DirectionsTapped(
        val poi: Poi,
    ) : PoiDetailsEvent()

    data class CalculationDone(
        val error: PTRBaseError?,
        val poiSiteIdentifier: String
    ) : PoiDetailsEvent()
}
