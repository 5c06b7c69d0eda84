/*
 * Results of picking from the map: either cancel, or confirm with the chosen feature.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geojson.PTRFeature

internal sealed class SelectFromMapEvent {
    data object Cancel : SelectFromMapEvent()
    data class Confirm(val ptrFeature: PTRFeature) : SelectFromMapEvent()
}
