/*
 * Completion for showing the site when a level could not be fetched. If showing the site failed,
 * it reports a generic map loading error whose retry shows the site again. If the site is shown,
 * it first advertises that loading ended with the level fetch error, then reports NoBuilding or
 * NoLevel. Both paths end in handleFailure with onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class ShowLevelSiteErrorHandler(
    private val fragment: PTRMapWidgetFragment,
    private val getLevelError: PTRBaseError?,
    private val building: Building?,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType
): (PTRBaseError?) -> Unit {
    override fun invoke(
        error: PTRBaseError?
    ) {
        if (error != null) {
            Plog.e("Unable to show site showing error: " + error.message)
            val mapSiteLoadingError = PTRError.MapLoadingGenericError
            val uiError = PTRUIError(
                errorCause = error.cause
            ).apply {
                errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
            }

            // Retrying this stage calls showSite with the stored siteId through
            // ShowSiteFromLevelAction. That action's completion discards the message, so this
            // onComplete is not reused.
            uiError.setAsShowApiError(
                SHOW_API_STAGES.Site,
                ShowSiteFromLevelAction(fragment, siteId, animationType)
            )
            mapSiteLoadingError.ptrUIError = uiError

            fragment.handleFailure(
                error = mapSiteLoadingError,
                onComplete = onComplete
            )

            return
        }

        Plog.v("We are showing site now. We can call end loading")
        // Listeners are told that loading ended before the failure is handled below.
        fragment.advertise(LevelLoadingEndedNotifier(getLevelError))

        Plog.v("Handle error in fetching building: " + getLevelError?.message)
        // A null building means the building fetch failed; otherwise the building exists and the
        // level was missing.
        val mapLevelLoadingError = if (building == null) {
            PTRError.NoBuilding
        } else {
            PTRError.NoLevel
        }
        val uiError = PTRUIError(
            errorCause = getLevelError?.cause ?: if (building == null) {
                ErrorCause.CouldntFetchBuilding
            } else {
                ErrorCause.CouldntFetchLevel
            }
        )

        uiError.apply {
            errorIntent = ErrorIntent.SHOW_LEVEL
        }

        // The level stage gets the no-op retry, so retrying does nothing.
        uiError.setAsShowApiError(SHOW_API_STAGES.Level, ShowLevelEmptyAction)
        mapLevelLoadingError.ptrUIError = uiError

        fragment.handleFailure(error = mapLevelLoadingError, onComplete = onComplete)
    }
}
