/*
 * Recovery action attached to a show-building UI error; when run, it tries again to show the
 * building and picks the route from the original error's cause.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Recovery callback for show building error recovery.
 */
internal class ShowBuildingRecovery(
    private val showBuildingError: PTRBaseError,
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val onComplete: ((String?) -> Unit)?,
    private val building: Building
) : () -> Unit {
    override fun invoke() {
        // If the map was not fully rendered, the whole identifier-based showBuilding runs again
        // with the caller's completion. Otherwise the held Building is shown directly, its result
        // goes to a no-op callback, and onComplete is not called.
        if (showBuildingError.cause == ErrorCause.MapNotRenderedFully) {
            fragment.showBuilding(
                siteId = siteId,
                buildingId = buildingId,
                animationType = animationType,
                onComplete = onComplete
            )
        } else {
            fragment.showBuildingInternal(
                building = building,
                animationType = animationType,
                onComplete = ShowBuildingInternalNoOpCallback
            )
        }
    }
}
