/*
 * Handles the result of loading a level, building and site for a coordinate focus request. On an
 * error or any missing part, it reports a NoLevel failure through the fragment with a retry hook.
 * Otherwise it wraps the level, coordinate, animation and callbacks in a ShowLevelAction, whose
 * ShowLevelCallback later zooms to the coordinate.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class FocusSiteCallback(
    private val siteId: PTRIdentifier,
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit,
    private val retryAction: () -> Unit,
    private val animationType: PTRMapAnimationType,
    private val latitude: Double,
    private val longitude: Double
) : Function4<Level?, Building?, Site?, PTRBaseError?, Unit> {

    override fun invoke(level: Level?, building: Building?, site: Site?, error: PTRBaseError?) {

        // Runs before the error check, so an external identifier whose site resolved is advertised
        // even when the level or building is missing.
        if (siteId.isExternal && site != null) {
            fragment.advertise(SiteLoadingStartedFromCoordinateAction(site))
        }

        if (error != null || level == null || building == null || site == null) {
            fragment.handleFailure(PTRError.NoLevel.apply {
                // With no error object, the cause falls back to CouldntFetchLevel.
                ptrUIError = PTRUIError(error?.cause ?: ErrorCause.CouldntFetchLevel).apply {
                    errorIntent = ErrorIntent.SHOW_LEVEL
                    // A missing site marks the Site stage; a present site with a missing level or
                    // building marks the Level stage.
                    val stage =
                        if (site == null) SHOW_API_STAGES.Site
                        else SHOW_API_STAGES.Level
                    setAsShowApiError(stage, retryAction)
                }
            }, onComplete)
            return
        }

        // Success is handed to the fragment's ready-task handler instead of calling
        // showLevelInternal directly.
        fragment.fragmentReadyTaskHandler.handle(
            ShowLevelAction(
                fragment = fragment,
                level = level,
                animationType = animationType,
                latitude = latitude,
                longitude = longitude,
                onComplete = onComplete,
                retryAction = retryAction
            )
        )
    }
}
