package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.util.models.PTRBaseError

/**
 * Callback for the internal show level operation.
 *
 * Updates loading state and shows the level on the map.
 *
 * @property fragment The map widget fragment
 * @property level The level to show
 * @property shouldZoomToLevel Whether to zoom to the level
 * @property animationType The animation type
 * @property onComplete Completion handler
 */
internal class ShowLevelInternalCallback(
    private val fragment: PTRMapWidgetFragment,
    private val level: Level,
    private val shouldZoomToLevel: Boolean,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (PTRBaseError?) -> Unit
) : (PTRBaseError?) -> Unit {
    override fun invoke(error: PTRBaseError?) {
        // An earlier error is forwarded unchanged; the map is not touched and loading is left as
        // it was.
        if (error != null) {
            onComplete(error)
            return
        }
        // Loading is cleared before the camera move, so it is already off if the move fails.
        fragment.setLoading(false)

        // With no mapFragment nothing runs and onComplete is never called.
        fragment.mapFragment?.show(
            level,
            shouldZoomLevel = shouldZoomToLevel,
            animationType = animationType,
            completion = ShowLevelCameraCallback(onComplete)
        )
    }
}
