/*
 * Holds the POI details view state as one immutable value: the model shown, the event origin, and
 * the current and previous layouts.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.ui.map.models.PoiDetailsModel

/**
 * With no arguments this gives the starting state: no POI, an Unknown origin and both layouts
 * Hidden.
 */
internal data class PoiDetailsViewState(
    val poiDetailsModel: PoiDetailsModel? = null,
    val origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown,
    val previousLayoutState: PoiDetailsViewLayoutState = PoiDetailsViewLayoutState.Hidden,
    val poiDetailLayoutState: PoiDetailsViewLayoutState = PoiDetailsViewLayoutState.Hidden
)
