/*
 * Retry action for a failed site display that calls showSiteInternal again with the same site and
 * animation.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.PTRBaseError

/**
 * Retry callback for show site error recovery.
 */
internal class ShowSiteRetry(
    private val fragment: PTRMapWidgetFragment,
    private val site: Site,
    private val animationType: PTRMapAnimationType,
    private val onShowSiteInternalCompleted: kotlin.jvm.internal.Ref.ObjectRef<out Any?>
) : () -> Unit {
    override fun invoke() {
        // The callback is read from the holder when the retry runs, so the value stored there last
        // is used. A null element, or one that is not a function, fails the cast.
        @Suppress("UNCHECKED_CAST")
        val callback = onShowSiteInternalCompleted.element as ((PTRBaseError?) -> Unit)
        fragment.showSiteInternal(
            site = site,
            animationType = animationType,
            onComplete = callback
        )
    }
}
