/*
 * Acts as the retry for a failed site show during a POI details request, choosing its path from
 * the stored error's cause.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause

internal class ShowPoiDetailsSiteRetryAction(
    private val error: PTRUIError,
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val poiId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (String?) -> Unit,
    private val site: Site
) : () -> Unit {
    override fun invoke() {
        // An incompletely rendered map retries the full details request, which still carries
        // onComplete.
        if (error.errorCause == ErrorCause.MapNotRenderedFully) {
            fragment.showPoiDetails(
                siteId,
                poiId,
                animationType,
                onComplete
            )
        } else {
            // Any other cause only shows the site again, and onComplete is not passed on here.
            fragment.showSiteInternal(site, animationType)
        }
    }
}
