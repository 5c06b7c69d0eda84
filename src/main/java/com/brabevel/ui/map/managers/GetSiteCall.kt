/*
 * Starts a site lookup through the provider's site manager. It picks the external or the internal
 * identifier lookup from siteId and hands the caller's callback straight to it.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier

/**
 * Get site call
 *
 * @param siteId is the site identifier to get
 */
internal class GetSiteCall(
    private val siteId: PTRIdentifier,
    private val provider: PTRSiteDataProvider,
): ((Site?) -> Unit) -> Unit {

    override operator fun invoke(callback: (Site?) -> Unit) {
        if(siteId.isExternal)
            // If pointr or its site manager is null, nothing is called and the callback never
            // runs.
            provider.pointr?.siteManager?.getSiteByExternalIdentifier(
                siteExternalIdentifier = siteId.identifier,
                onComplete = callback
            )
        else
            provider.pointr?.siteManager?.getSite(
                siteInternalIdentifier = siteId.identifier,
                onComplete = callback
            )
    }
}
