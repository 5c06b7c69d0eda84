/*
 * Retry action that repeats a POI category show request on the fragment with the site, animation,
 * category name and completion captured at construction.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier

internal class PoiCategoryRetry(
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val categoryName: String,
    private val onComplete: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        fragment.showPoiCategory(siteId, animationType, categoryName, onComplete)
    }
}
