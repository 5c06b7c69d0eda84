/*
 * Deferred step that asks the fragment to show an already fetched site with the chosen animation,
 * then routes the outcome to a ShowSiteResultAction.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.PTRBaseError

internal class ShowSiteAction(private val owner: PTRMapWidgetFragment, private val site: Site,
                              private val animationType: PTRMapAnimationType,
                              private val latitude: Double,
                              private val longitude: Double,
                              private val onComplete: ((e: PTRBaseError?) -> Unit)?,
                              private val retryAction: () -> Unit) : (() -> Unit) {
    override fun invoke() {
        // ShowSiteResultAction reports a failure through handleFailure; on success it zooms to
        // these coordinates and advertises that loading ended.
        owner.showSiteInternal(site, animationType, ShowSiteResultAction(owner, latitude, longitude, onComplete, retryAction))
    }
}
