package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.PTRBaseError
import kotlin.jvm.internal.Ref

internal class ShowSiteRetry(
        private val fragment: PTRMapWidgetFragment,
        private val site: Site,
        private val animationType: PTRMapAnimationType,
        private val onShowSiteInternalCompleted: Ref.ObjectRef<(PTRBaseError?) -> Unit>,
) : () -> Unit {
    /**
     * The ref is read when the retry runs, so it uses whatever callback the ref holds at that
     * moment.
     */
    override fun invoke() {
        fragment.showSiteInternal(site, animationType, onShowSiteInternalCompleted.element)
    }

}
