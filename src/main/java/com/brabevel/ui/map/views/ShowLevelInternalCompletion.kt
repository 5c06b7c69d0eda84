package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

/**
 * Completion handler for internal show level operations.
 *
 * Handles advertising the show level action and error handling.
 *
 * @property fragment The map widget fragment
 * @property onComplete Original completion callback
 * @property siteId Site identifier
 * @property buildingId Building identifier
 * @property levelIndex Level index
 * @property animationType Animation type
 * @property shouldZoomToLevel Whether to zoom to level
 */
internal class ShowLevelInternalCompletion(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val levelIndex: Int,
    private val animationType: PTRMapAnimationType,
    private val shouldZoomToLevel: Boolean
) : (PTRBaseError?) -> Unit {
    /**
     * Advertising comes first, so listeners see every result, success or failure, before the
     * caller's callback runs.
     */
    override fun invoke(error: PTRBaseError?) {
        fragment.advertise(ShowLevelErrorEndedNotifier(error))

        if (error != null) {
            // The retry action keeps every original argument, so a retry repeats the same
            // show-level request with the same onComplete.
            val noLevelError = PTRError.NoLevel.apply {
                ptrUIError = PTRUIError(error.cause).apply {
                    this.errorIntent = ErrorIntent.SHOW_LEVEL
                    setAsShowApiError(
                        SHOW_API_STAGES.Level,
                        ShowLevelRetryAction(
                            error,
                            fragment,
                            siteId,
                            buildingId,
                            levelIndex,
                            animationType,
                            shouldZoomToLevel,
                            onComplete
                        )
                    )
                }
            }
            // On failure onComplete is handed to handleFailure rather than called here; only
            // success calls it directly, with null.
            fragment.handleFailure(noLevelError, onComplete)
        } else onComplete(null)
    }
}
