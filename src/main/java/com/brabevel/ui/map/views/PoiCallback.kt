/*
 * Handles the result of a POI lookup. When a POI arrives, it shows wayfinding to it with the
 * caller's animation and completion. Otherwise it shows the site and hands the fetch error e to a
 * ShowSiteCallback, which reports it once the site outcome is known.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import kotlin.jvm.internal.Ref

internal class PoiCallback(
        private val poiId: PTRIdentifier,
        private val fragment: PTRMapWidgetFragment,
        private val site: Site,
        private val animationType: PTRMapAnimationType,
        private val onComplete: (String?) -> Unit
) : (Site?, Poi?, PTRBaseError?) -> Unit {
    override fun invoke(siteResult: Site?, poi: Poi?, e: PTRBaseError?) {
        // Only poi picks the branch, so e is ignored whenever a POI is present.
        poi?.let {
            fragment.showWayfindingInternal(
                    it,
                    animationType,
                    onComplete
            )
        } ?: run {
            Plog.v("Unable to fetch poi : $poiId")
            // The holder is created first and then given to the ShowSiteCallback it stores, so
            // that callback can hand itself on to a site retry.
            val onShowSiteInternalCompleted = Ref.ObjectRef<(PTRBaseError?) -> Unit>().apply {
                element = ShowSiteCallback(
                        fragment,
                        e,
                        onComplete,
                        site,
                        animationType,
                        this)
            }
            Plog.v("Waiting to show site")
            fragment.showSiteInternal(
                    site,
                    animationType,
                    onShowSiteInternalCompleted.element
            )
        }
    }
}
