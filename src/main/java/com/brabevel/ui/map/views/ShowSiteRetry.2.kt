package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

/**
 * Retries by site id, so the site is looked up again rather than reused.
 */
internal class ShowSiteRetry(
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (String?) -> Unit
) : () -> Unit
{
    override fun invoke() {
        fragment.showSite(siteId = siteId, mapAnimationType = animationType, onComplete = onComplete)
    }
}
