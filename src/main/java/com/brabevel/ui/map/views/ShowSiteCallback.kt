/*
 * Completion for showing the site after a POI fetch failed. If showing the site failed, it reports
 * a generic map-loading error whose retry shows the site again, and onComplete is not passed on
 * that path. If the site was shown, it tells listeners that loading ended, then reports a
 * missing-POI error with onComplete so the caller finishes there.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError
import kotlin.jvm.internal.Ref

internal class ShowSiteCallback(
        private val fragment: PTRMapWidgetFragment,
        private val ptrPoiError: PTRBaseError?,
        private val onComplete: (String?) -> Unit,
        private val site: Site,
        private val animationType: PTRMapAnimationType,
        private val onShowSiteInternalCompleted: Ref.ObjectRef<(PTRBaseError?) -> Unit>) : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        e?.let {
            Plog.e("Unable to show site showing error: ${it.message}")
            val ptrError = PTRError.MapLoadingGenericError.apply {
                // The UI error keeps the site failure's cause and is staged as Site. Its retry
                // reuses the same holder, so a repeated site failure comes back to this callback.
                ptrUIError = PTRUIError(it.cause).apply {
                    errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                    setAsShowApiError(SHOW_API_STAGES.Site,
                            ShowSiteRetry(fragment, site, animationType, onShowSiteInternalCompleted))
                }
            }
            fragment.handleFailure(ptrError, LogShowSiteError)
        } ?: run {
            Plog.v("We are showing site now. We can call end loading")
            fragment.advertise(
                    NotifyEndLoading(ptrPoiError)
            )
            Plog.v("Handle error in fetching poi: ${ptrPoiError?.message}")
            val ptrError = PTRError.NoPoi.apply {
                // Falls back to CouldntFetchPoi when there was no fetch error or the error had no
                // cause.
                ptrUIError = PTRUIError(ptrPoiError?.cause ?: ErrorCause.CouldntFetchPoi).apply {
                    errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                    setAsShowApiError(SHOW_API_STAGES.Poi, NoopAction
                    )
                }
            }
            fragment.handleFailure(ptrError, onComplete)
        }
    }
}
