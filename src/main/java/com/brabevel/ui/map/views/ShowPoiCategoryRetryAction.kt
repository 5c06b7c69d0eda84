/*
 * Acts as the retry for a failed site show during a POI category request, choosing its path from
 * the stored error's cause. A map that did not fully render restarts the whole category request
 * with the original callback. Any other cause shows the site again and reuses the completion
 * callback held in the shared reference.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import kotlin.jvm.internal.Ref

internal class ShowPoiCategoryRetryAction(
    private val error: PTRUIError,
    private val fragment: PTRMapWidgetFragment,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val categoryName: String,
    private val onComplete: (String?) -> Unit,
    private val site: Site,
    private val onShowSiteInternalCompleted: Ref.ObjectRef<((PTRBaseError?) -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        if (error.errorCause == ErrorCause.MapNotRenderedFully) {
            fragment.showPoiCategory(siteId, animationType, categoryName, onComplete)
        } else {
            // The shared reference must be filled before the retry runs; when it is empty, this
            // throws the same exception as an uninitialized lateinit property.
            val onCompleted = onShowSiteInternalCompleted.element ?: throw UninitializedPropertyAccessException("lateinit property onShowSiteInternalCompleted has not been initialized")
            fragment.showSiteInternal(site, animationType, onCompleted)
        }
    }
}
