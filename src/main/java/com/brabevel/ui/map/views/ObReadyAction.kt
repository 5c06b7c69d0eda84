/*
 * Postpones the POI fetch by passing a FetchPoiAction to the fragment's obReadyTaskHandler. That
 * handler decides when the action runs, so this class never queries the data provider itself.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog

internal class ObReadyAction(
        private val fragment: PTRMapWidgetFragment,
        private val poiId: PTRIdentifier,
        private val siteId: PTRIdentifier,
        private val site: Site,
        private val animationType: PTRMapAnimationType,
        private val onComplete: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {

        Plog.v("Waiting ob to be ready")

        // Arguments pass through unchanged, but FetchPoiAction takes poiId first while this class
        // takes fragment first, so keep the order in step.
        fragment.obReadyTaskHandler.handle(
                FetchPoiAction(
                        poiId,
                        fragment,
                        siteId,
                        site,
                        animationType,
                        onComplete
                )
        )
    }

}
