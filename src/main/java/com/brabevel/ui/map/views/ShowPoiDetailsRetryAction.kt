/*
 * Acts as the retry that repeats a POI details request with the same site and POI identifiers,
 * animation type and completion callback, whatever caused the failure.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

internal class ShowPoiDetailsRetryAction(
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val poiId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        fragment.showPoiDetails(
            siteId,
            poiId,
            animationType,
            onComplete
        )
    }
}
