/*
 * Deferred step of a coordinate focus that shows the given level with the chosen animation, always
 * zooming to the level. It attaches a ShowLevelCallback, which then zooms on to the coordinate or
 * reports a failure with the retry action.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType

internal class ShowLevelAction(
    private val fragment: PTRMapWidgetFragment,
    private val level: Level,
    private val animationType: PTRMapAnimationType,
    private val latitude: Double,
    private val longitude: Double,
    private val onComplete: (String?) -> Unit,
    private val retryAction: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        // The coordinate and both callbacks pass through unchanged to ShowLevelCallback.
        fragment.showLevelInternal(
            level = level,
            animationType = animationType,
            shouldZoomToLevel = true,
            onComplete = ShowLevelCallback(
                fragment = fragment,
                latitude = latitude,
                longitude = longitude,
                retryAction = retryAction,
                onComplete = onComplete
            )
        )
    }
}
