/*
 * Result step of an internal site show. An error goes straight to onComplete. On success, the
 * loading state is cleared and the map fragment is asked to display the site, passing along the
 * same onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.PTRBaseError

internal class SiteInternalResultHandler(
    private val fragment: PTRMapWidgetFragment,
    private val site: Site,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (PTRBaseError?) -> Unit
) : (PTRBaseError?) -> Unit {

    override fun invoke(e: PTRBaseError?) {

        e?.let {
            onComplete.invoke(it)
        } ?: run {

            fragment.setLoading(false)
            fragment.mapFragment?.show(site, animationType, onComplete)
        }
    }
}
