/*
 * Immutable state for the mark-my-car panel. Its defaults describe a hidden, idle panel: no
 * feature, position, search layout or error, and every flag false.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.models.PTRSearchLayoutState

/**
 * A null previous layout means none is recorded, which stays distinct from the Hidden default.
 */
internal data class MarkMyCarViewState(
    val markMyCarDetailsViewLayoutState: MarkMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Hidden,
    val previousMarkMyCarDetailsViewLayoutState: MarkMyCarDetailsViewLayoutState? = null,
    val feature: PTRFeature? = null,
    val isWayfinding: Boolean = false,
    val isStaticWayfindingSetupVisible: Boolean = false,
    val userPosition: CalculatedPosition? = null,
    val searchLayoutState: PTRSearchLayoutState? = null,
    val isMarkMyCarBtnVisible: Boolean = false,
    val isAccessible: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
)
