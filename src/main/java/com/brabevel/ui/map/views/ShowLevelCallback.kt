/*
 * Completion handler for showLevelInternal: an error becomes a NoLevel failure at the Level stage
 * with the retry action, and success zooms to the stored coordinate and tells listeners that
 * loading ended.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class ShowLevelCallback(
    private val fragment: PTRMapWidgetFragment,
    private val latitude: Double,
    private val longitude: Double,
    private val onComplete: (String?) -> Unit,
    private val retryAction: () -> Unit
) : Function1<PTRBaseError?, Unit> {

    override fun invoke(error: PTRBaseError?) {
        if (error != null) {
            fragment.handleFailure(PTRError.NoLevel.apply {
                // Unlike FocusSiteCallback, there is no fallback cause here, since error is
                // non-null on this branch.
                ptrUIError = PTRUIError(error.cause).apply {
                    errorIntent = ErrorIntent.SHOW_LEVEL
                    setAsShowApiError(SHOW_API_STAGES.Level, retryAction)
                }
            }, onComplete)

        } else {
            // onComplete gets the zoom error's message, or null on success; if mapFragment is
            // null, neither the zoom nor onComplete runs.
            fragment.mapFragment?.zoomToLocation(GeoPoint(latitude, longitude)) { e -> onComplete(e?.message) }
            fragment.advertise(NotifyDidEndLoading)
        }
    }
}
