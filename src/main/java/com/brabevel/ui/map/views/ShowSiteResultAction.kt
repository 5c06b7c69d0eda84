package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

/**
 *  This action is responsible to handle [PTRMapWidgetFragment.showSiteInternal] callback
 *  In case of failure in showing the site, it propagates the failure
 *  using [PTRMapWidgetFragment.handleFailure]
 *
 *  In case of success, it proceeds to zooming to given location
 */
internal class ShowSiteResultAction(private val owner: PTRMapWidgetFragment, private val latitude: Double,
                                    private val longitude: Double, private val onComplete: ((e: PTRBaseError?) -> Unit)?,
                                    private val retryAction: () -> Unit) : (PTRBaseError?) -> Unit {
    override fun invoke(p1: PTRBaseError?) {
        // A non-null error means the site could not be shown; it becomes a NoSite failure keeping
        // the original cause and the retry action.
        p1?.let {
            val e = PTRError.NoSite
            val ptrUIError = PTRUIError(it.cause)
            ptrUIError.errorIntent = ErrorIntent.SHOW_SITE
            ptrUIError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
            e.ptrUIError = ptrUIError
            owner.handleFailure(e, onComplete)
            // After a failure, skip both the zoom and the loading-ended event.
            return@invoke
        }
        owner.mapFragment?.zoomToLocation(GeoPoint(latitude, longitude), onComplete = onComplete)
        // Advertised even when mapFragment is null and the zoom call is skipped.
        owner.advertise(LoadingEndedAction)
    }
}
