/*
 * Retry for a failed showLevel. It re-issues the same request with the captured arguments, but
 * only when the failure's cause was MapNotRenderedFully.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

internal class ShowLevelRetryAction(
    private val showLevelError: PTRBaseError,
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val levelIndex: Int,
    private val animationType: PTRMapAnimationType,
    private val shouldZoomToLevel: Boolean,
    private val onComplete: (String?) -> Unit
): () -> Unit {
    override fun invoke() {
        // Any other cause makes the retry a no-op, so onComplete is not called again from here.
        // For example, a failure with cause CouldntFetchLevel is not retried.
        if (showLevelError.cause == ErrorCause.MapNotRenderedFully) {
            fragment.showLevel(
                siteId = siteId,
                buildingId = buildingId,
                levelIndex = levelIndex,
                animationType = animationType,
                shouldZoomToLevel = shouldZoomToLevel,
                onComplete = onComplete
            )
        }
    }
}
