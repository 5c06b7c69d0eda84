/*
 * Defines the closed set of events for the mark-my-car flow, each either a payload-free singleton
 * object or a data class carrying the value it needs, such as a level, an error, a saved feature
 * or a position. Because the class is sealed, a when expression over it can be exhaustive, so
 * adding a subtype makes every such exhaustive when stop compiling until it handles the new case.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.PTRSearchLayoutState

sealed class MarkMyCarEvent {
    data object MarkMyCarBtnClicked : MarkMyCarEvent()

    data object MarkMyCarInvokedFromIntegration : MarkMyCarEvent()

    data class ReadyToCalculateVisibilityChanged(val isVisible: Boolean) : MarkMyCarEvent()

    data object SetExistingCar : MarkMyCarEvent()

    data object ClearRequested : MarkMyCarEvent()

    data object OnCarPinTapped : MarkMyCarEvent()

    data object Edit : MarkMyCarEvent()

    data class SearchLayoutStateChanged(
        val searchLayoutState: PTRSearchLayoutState?
    ) : MarkMyCarEvent()

    /**
     * The error is nullable, so a handler must cover both the null and non-null cases.
     */
    data class CalculationDone(val error: PTRBaseError?) : MarkMyCarEvent()

    data class Close(
        val savedCarFeature: PTRFeature?
    ) : MarkMyCarEvent()

    data class UserLevelChanged(
        val lastUserPosition: CalculatedPosition?
    ) : MarkMyCarEvent()

    data class Cancel(val isEditMode: Boolean) : MarkMyCarEvent()
    data object GoBack : MarkMyCarEvent()
    data object Navigate : MarkMyCarEvent()
    data object SaveRequested : MarkMyCarEvent()
    data object Reset : MarkMyCarEvent()
    data class Mark(val currentLevel: Level?) : MarkMyCarEvent()
    data class Select(val currentLevel: Level?) : MarkMyCarEvent()
    data object WayfindingStarted : MarkMyCarEvent()
    /**
     * The two independent flags allow four combinations, for example didArrive true with
     * didOriginateFromMarkCar false.
     */
    data class WayfindingCompleted(
        val didArrive: Boolean,
        val didOriginateFromMarkCar: Boolean
    ) : MarkMyCarEvent()
}
