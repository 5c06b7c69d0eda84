/*
 * Completion callback for showing a site. It first tells map widget listeners that loading has
 * ended. It then either reports success to onComplete with null, or wraps the error in a NoSite
 * failure whose UI error carries an action that repeats the show. The fragment and the original
 * request's identifier, animation and Site are kept so that action can replay the request.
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
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class ShowSiteCompletedHandler(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val site: Site
) : (PTRBaseError?) -> Unit {

    override fun invoke(e: PTRBaseError?) {
        // Listeners hear the end of loading before either branch runs, getting the error message
        // or null on success.
        fragment.advertise { (it as? MapWidgetEventsListener)?.onDidEndLoading(e?.message) }

        e?.let {
            val ptrError = PTRError.NoSite
            val uiError = PTRUIError(e.cause)
            uiError.errorIntent = ErrorIntent.SHOW_SITE

            uiError.setAsShowApiError(SHOW_API_STAGES.Site) {
                // The replay path depends on the cause: a map that was not fully rendered repeats
                // the whole show by identifier, and any other cause re-shows the Site object
                // already held.
                if (uiError.errorCause == ErrorCause.MapNotRenderedFully) {
                    fragment.showSite(siteId, animationType, onComplete)
                } else {
                    fragment.showSiteInternal(site, animationType)
                }
            }

            ptrError.ptrUIError = uiError
            fragment.handleFailure(ptrError, onComplete)
        } ?: run {
            onComplete.invoke(null)
        }
    }
}
