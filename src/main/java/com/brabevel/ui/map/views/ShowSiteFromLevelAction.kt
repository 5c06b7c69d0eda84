/*
 * Retry action that shows the site by id again. Its ShowSiteStringCallback completion discards the
 * resulting message, so no caller is notified.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

internal class ShowSiteFromLevelAction(
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType
) : () -> Unit {

    override fun invoke() {
        fragment.showSite(siteId, animationType, ShowSiteStringCallback)
    }
}
