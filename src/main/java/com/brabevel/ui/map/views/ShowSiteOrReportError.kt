/*
 * Completion for showSiteInternal that always ends in fragment.handleFailure. If the site fails,
 * it reports a site error with a retry. If the site shows, it ends loading and then reports the
 * building error it was given. onShowSiteInternalCompleted is a shared mutable holder that is
 * passed on to ShowSiteRetry.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

/**
 * Handles the result of showSiteInternal call.
 */
internal class ShowSiteOrReportError(
    private val fragment: PTRMapWidgetFragment,
    private val getBuildingError: PTRBaseError?,
    private val onComplete: ((String?) -> Unit)?,
    private val site: Site,
    private val animationType: PTRMapAnimationType,
    private val onShowSiteInternalCompleted: kotlin.jvm.internal.Ref.ObjectRef<Any?>
) : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        if (e != null) {
            Plog.e("Unable to show site showing error: ${e.message}")
            val ptrError = PTRError.MapLoadingGenericError
            val uiError = PTRUIError(e.cause)
            uiError.errorIntent = ErrorIntent.SHOW_SITE
            uiError.setAsShowApiError(
                SHOW_API_STAGES.Site,
                ShowSiteRetry(
                    fragment = fragment,
                    site = site,
                    animationType = animationType,
                    onShowSiteInternalCompleted = onShowSiteInternalCompleted
                )
            )
            ptrError.ptrUIError = uiError
            // A site failure uses a no-op completion, so onComplete is not called and the building
            // error is not reported on this path.
            fragment.handleFailure(ptrError, ShowSiteNoOpCallback)
            return
        }
        Plog.v("We are showing site now. We can call end loading")
        // Loading is ended only once the site is shown, carrying the building error's message.
        fragment.advertise(BuildingEndLoadingNotifier(getBuildingError = getBuildingError))
        Plog.v("Handle error in fetching building: ${getBuildingError?.message}")
        val ptrError = PTRError.NoBuilding
        // When getBuildingError is null, the cause falls back to CouldntFetchBuilding, so a
        // NoBuilding failure is still reported.
        val uiError = PTRUIError(getBuildingError?.cause ?: ErrorCause.CouldntFetchBuilding)
        uiError.errorIntent = ErrorIntent.SHOW_BUILDING
        // The building stage gets an empty action, so unlike the site stage it has nothing to
        // retry.
        uiError.setAsShowApiError(
            SHOW_API_STAGES.Building,
            ShowBuildingEmptyAction
        )
        ptrError.ptrUIError = uiError
        fragment.handleFailure(ptrError, onComplete)
    }
}
