/*
 * Handles the result of fetching a building for a show-building request. With a building, it hands
 * off to showBuildingInternal with a ShowBuildingInternalCompletion built from the stored ids.
 * Without one, it shows the stored site instead and then reports a failure through handleFailure.
 * That failure is a generic map loading error if showing the site failed, and NoBuilding
 * otherwise.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

class ShowBuildingSiteReadyCallback(
    private val fragment: PTRMapWidgetFragment,
    private val site: Site,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier
): (Building?, Site?, PTRBaseError?) -> Unit {
    override fun invoke(building: Building?, site: Site?, error: PTRBaseError?) {
        // Only the building decides the branch. The error may be null here, which is why its
        // message and cause are read with safe calls.
        if (building == null) {
            Plog.e("Unable to get the building: " + error?.message)

            // The site shown is the constructor's site (this.site), not the site argument, which
            // this branch ignores.
            fragment.showSiteInternal(this.site, animationType, object: (PTRBaseError?) -> Unit {
                override fun invoke(showSiteError: PTRBaseError?) {
                    if (showSiteError != null) {
                        val mapSiteLoadingError = PTRError.MapLoadingGenericError

                        val uiError = PTRUIError(
                            errorCause = showSiteError.cause
                        ).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                        }
                        // retrying shows the site again with this same completion
                        uiError.setAsShowApiError(stage = SHOW_API_STAGES.Site) {
                            fragment.showSiteInternal(this@ShowBuildingSiteReadyCallback.site, animationType, this)
                        }
                        mapSiteLoadingError.ptrUIError = uiError
                        fragment.handleFailure(error = mapSiteLoadingError, onComplete = onComplete)
                        // Returning here keeps a site failure from also being reported as a
                        // missing building.
                        return
                    }

                    val mapBuildingLoadingError = PTRError.NoBuilding
                    // When the fetch gave no error, the cause defaults to CouldntFetchBuilding.
                    val uiError = PTRUIError(
                        errorCause = error?.cause ?: ErrorCause.CouldntFetchBuilding
                    )
                    mapBuildingLoadingError.ptrUIError = uiError
                    fragment.handleFailure(error = mapBuildingLoadingError, onComplete = onComplete)
                }
            })
            return
        }

        val completion = ShowBuildingInternalCompletion(
            fragment = fragment,
            onComplete = onComplete,
            siteId = siteId,
            buildingId = buildingId,
            animationType = animationType,
            building = building
        )
        Plog.v("Waiting for show building call to finish")
        // The completion object now owns onComplete; this method does not call it on this path.
        fragment.showBuildingInternal(building, animationType, completion)
        return
    }
}
