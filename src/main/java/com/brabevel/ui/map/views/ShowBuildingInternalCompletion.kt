/*
 * Receives the outcome of showing a building. It reports the end of loading first. On success it
 * completes with null; on failure it builds a UI error with a recovery action and hands it to the
 * fragment's failure handler. The stored site, building and animation values are kept only to
 * build that recovery.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

/**
 * Completion handler for showing building completed.
 */
internal class ShowBuildingInternalCompletion(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val building: Building
) : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        Plog.v("Showing building completed: ${e?.message}")
        // Advertised before branching, so listeners learn that loading ended on both success and
        // failure.
        fragment.advertise(ShowBuildingEndLoadingNotifier(showBuildingError = e))
        if (e != null) {
            val ptrError = PTRError.NoBuilding
            // The UI error keeps the original cause, and ShowBuildingRecovery reads the same
            // error's cause to choose how to retry.
            val uiError = PTRUIError(e.cause)
            uiError.errorIntent = ErrorIntent.SHOW_BUILDING
            uiError.setAsShowApiError(
                SHOW_API_STAGES.Building,
                ShowBuildingRecovery(
                    showBuildingError = e,
                    fragment = fragment,
                    siteId = siteId,
                    buildingId = buildingId,
                    animationType = animationType,
                    onComplete = onComplete,
                    building = building
                )
            )
            ptrError.ptrUIError = uiError
            fragment.handleFailure(ptrError, onComplete)
        } else {
            // With no error, the completion receives a null message.
            onComplete.invoke(null)
        }
    }
}
