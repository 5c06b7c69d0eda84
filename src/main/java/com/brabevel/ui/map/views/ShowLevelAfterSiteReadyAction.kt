/*
 * Holds the arguments of a showLevel request so it can be issued later. Invoking it calls
 * fragment.showLevel with the captured site, building, level index, animation, zoom flag and
 * completion, unchanged.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

internal class ShowLevelAfterSiteReadyAction(
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val levelIndex: Int,
    private val animationType: PTRMapAnimationType,
    private val shouldZoomToLevel: Boolean,
    private val onComplete: (String?) -> Unit
): () -> Unit {
    /**
     * Each invocation starts a new request, so running it twice shows the level twice.
     */
    override fun invoke() {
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
