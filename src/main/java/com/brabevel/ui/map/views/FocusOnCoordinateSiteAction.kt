/*
 * Handles the result of fetching a site for a request to focus on a coordinate. When no site
 * arrives, it builds a NoSite error that carries a UI error with a retry hook, and hands it to the
 * fragment's failure handling. Otherwise it passes a ShowSiteAction to the fragment's ready-task
 * handler. That action shows the site, and its result action then zooms to the stored latitude and
 * longitude.
 */
package com.brabevel.ui.map.views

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

internal class FocusOnCoordinateSiteAction(private val siteId: PTRIdentifier,
                                           private val owner: PTRMapWidgetFragment,
                                           private val onComplete: ((e: PTRBaseError?) -> Unit)?,
                                           private val retryAction: () -> Unit,
                                           private val animationType: PTRMapAnimationType,
                                           private val latitude: Double,
                                           private val longitude: Double) : (Site?, PTRBaseError?) -> Unit {
    override fun invoke(site: Site?, result: PTRBaseError?) {

        // Loading start is advertised only for external identifiers that resolved to a site.
        if (siteId.isExternal && site != null) {
            owner.advertise(SiteLoadingStartedAction(site))
        }

        site ?: let {
            val siteNotFoundError = PTRError.NoSite
            // The cause of the fetch error is kept when present; a null result falls back to
            // CouldntFetchSite.
            val ptrUIError = PTRUIError(result?.cause ?: ErrorCause.CouldntFetchSite)
            ptrUIError.errorIntent = ErrorIntent.SHOW_SITE
            ptrUIError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
            siteNotFoundError.ptrUIError = ptrUIError
            owner.handleFailure(siteNotFoundError, onComplete)
            return@invoke
        }
        owner.fragmentReadyTaskHandler.handle(ShowSiteAction(owner, site, animationType, latitude, longitude, onComplete, retryAction))
    }
}
