/*
 * Retry action that shows POI details again. It reads the completion from the holder when invoked,
 * so it uses whatever callback the holder holds at that moment rather than at construction.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import kotlin.jvm.internal.Ref

internal class ShowPoiRetry(
        private val fragment: PTRMapWidgetFragment,
        private val poi: Poi,
        private val animationType: PTRMapAnimationType,
        private val onShowPoiCompleted: Ref.ObjectRef<(PTRBaseError?) -> Unit>
) : () -> Unit {
    override fun invoke() {
        fragment.showPoiDetailsInternal(poi, animationType, onShowPoiCompleted.element)
    }
}
