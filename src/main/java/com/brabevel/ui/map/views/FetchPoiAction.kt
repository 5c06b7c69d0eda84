/*
 * Fetches one POI from the fragment's site data provider and hands the result to a PoiCallback.
 * That callback shows wayfinding to the POI, or shows the site instead when no POI arrives.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog

internal class FetchPoiAction(
        private val poiId: PTRIdentifier,
        private val fragment: PTRMapWidgetFragment,
        private val siteId: PTRIdentifier,
        private val site: Site,
        private val animationType: PTRMapAnimationType,
        private val onComplete: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A new callback is built on each invocation, so it carries this action's POI, site,
        // animation and completion.
        val callback = PoiCallback(poiId, fragment, site, animationType, onComplete)

        Plog.v("Waiting to fetch poi: $poiId")

        fragment.ptrSiteDataProvider.getPoi(
                siteId,
                poiId,
                callback
        )
    }

}
