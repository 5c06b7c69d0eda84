/*
 * Retry action that restarts the whole wayfinding flow by calling showWayfinding with the original
 * site and POI identifiers, animation and completion.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

internal class ShowWayfindingRetry(
        private val fragment: PTRMapWidgetFragment,
        private val siteId: PTRIdentifier,
        private val poiId: PTRIdentifier,
        private val animationType: PTRMapAnimationType,
        private val onComplete: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        fragment.showWayfinding(siteId, poiId, animationType, onComplete)
    }
}
