/*
 * Retry action that repeats the identifier-based showBuilding call with the site, building,
 * animation and completion it was built with.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

/**
 * Retry callback for show building error recovery.
 */
internal class ShowBuildingRetry(
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val onComplete: ((String?) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // onComplete may be null and is passed through as given.
        fragment.showBuilding(
            siteId = siteId,
            buildingId = buildingId,
            animationType = animationType,
            onComplete = onComplete
        )
    }
}
