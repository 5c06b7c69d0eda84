/*
 * Handles the result of fetching a site and a POI. With a POI, it shows the POI's details and
 * passes their error message, or null, to onComplete. Without a POI, it shows the site first. If
 * that fails, it reports a generic map-loading error that can retry the site stage. If it
 * succeeds, it advertises ShowLevelErrorEndedNotifier and reports NoPoi. Both failures are handed
 * to fragment.handleFailure along with onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class PoiDetailsSiteReadyCallback(
    private val site: Site,
    private val fragment: PTRMapWidgetFragment,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val poiId: PTRIdentifier
) : (Site?, Poi?, PTRBaseError?) -> Unit
{
    override fun invoke(responseSite: Site?, poi: Poi?, error: PTRBaseError?) {
        Plog.v("POI fetch result - error: ${error?.message}, site: ${this.site.name}, poi: ${poi?.name}")

        if (poi == null) {
            Plog.e("Unable to get the building: ${error?.message}")

            // Runs with the outcome of showSiteInternal. A non-null argument means the site itself
            // could not be shown; null means the site is shown but the POI is still missing.
            val result: (PTRBaseError?) -> Unit =
                { ptrBaseError ->
                    if (ptrBaseError != null) {
                        Plog.e("Unable to show site showing error: ${ptrBaseError.message}")
                        fragment.handleFailure(
                            error = PTRError.MapLoadingGenericError.also { uiError ->
                                val nestedError = PTRUIError(ptrBaseError.cause)
                                nestedError.errorIntent = ErrorIntent.SHOW_POI
                                nestedError.setAsShowApiError(
                                    SHOW_API_STAGES.Site, ShowPoiDetailsSiteRetryAction(
                                        nestedError, this.fragment, this.siteId, this.poiId, this.animationType, this.onComplete, this.site
                                    )
                                )
                                uiError.ptrUIError = nestedError
                            },
                            onComplete = onComplete
                        )
                    } else {

                        Plog.v("We are showing site now. We can call end loading")
                        // Sent with the original fetch error before the missing POI is reported.
                        fragment.advertise(ShowLevelErrorEndedNotifier(error))

                        Plog.v("Handle error in fetching building: ${error?.message}")
                        fragment.handleFailure(
                            error = PTRError.NoPoi.also { uiError ->
                                val nestedError = PTRUIError(error?.cause ?: ErrorCause.CouldntFetchPoi)
                                nestedError.errorIntent = ErrorIntent.SHOW_POI
                                nestedError.setAsShowApiError(
                                    SHOW_API_STAGES.Poi, ShowLevelEmptyAction
                                )
                                uiError.ptrUIError = nestedError
                            },
                            onComplete = onComplete
                        )
                    }
                }
            // Shows the site given at construction, not responseSite; result then picks which
            // failure to report.
            fragment.showSiteInternal(this.site, this.animationType, result)

        } else {
            Plog.v("waiting for poi details to be ready")
            // The caller gets the message of the details' error, or null once they are shown.
            fragment.showPoiDetailsInternal(poi = poi, animationType = animationType) { e -> onComplete(e?.message) }
        }
    }
}
