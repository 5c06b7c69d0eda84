/*
 * Holds one immutable snapshot of the map widget: the current and previous layout, the chosen
 * level, whether the user has interacted, and any error. Being a data class, it changes only
 * through copies, so older snapshots stay intact.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.management.models.Level
import com.brabevel.core.util.models.PTRUIError

data class MapWidgetState(
    val currentLayoutState: MapWidgetLayoutState = MapWidgetLayoutState.Base,
    val previousLayoutState: MapWidgetLayoutState? = null,
    val selectedLevel: Level? = null,
    val userInteractionOccurred: Boolean = false,
    val error: PTRUIError? = null
) {

    companion object {

        /**
         * Equals MapWidgetState() built with no arguments, and gives callers one shared instance
         * to compare against or reset to.
         */
        val baseState = MapWidgetState(
            currentLayoutState = MapWidgetLayoutState.Base,
            previousLayoutState = null,
            selectedLevel = null,
            userInteractionOccurred = false,
            error = null
        )

    }

}
