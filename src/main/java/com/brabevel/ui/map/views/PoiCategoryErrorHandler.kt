/*
 * Handles the result of showing a site while a POI category request is in progress. A site error
 * becomes a generic map-loading failure whose retry is built from the same request arguments, and
 * onComplete is not called at that point. On success, it first advertises the end of loading,
 * passing the earlier category fetch error. It then either queues a search category click for when
 * components are shown, or reports a missing-category failure through onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError
import kotlin.jvm.internal.Ref

internal class PoiCategoryErrorHandler(
    private val fragment: PTRMapWidgetFragment,
    private val poiCategory: PoiCategory?,
    private val error: PTRBaseError?,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val animationType: PTRMapAnimationType,
    private val categoryName: String,
    private val site: Site,
    private val onShowSiteInternalCompleted: Ref.ObjectRef<((PTRBaseError?) -> Unit)?>
) : (PTRBaseError?) -> Unit {

    override fun invoke(showSiteError: PTRBaseError?) {
        if (showSiteError != null) {
            Plog.e("Unable to show site showing error: ${showSiteError.message}")
            val ptrError = PTRError.MapLoadingGenericError
            // The UI error keeps the site error's cause, and the retry action later checks that
            // cause for MapNotRenderedFully.
            ptrError.ptrUIError = PTRUIError(showSiteError.cause).apply {
                errorIntent = ErrorIntent.SHOW_SITE
                setAsShowApiError(SHOW_API_STAGES.Site, ShowPoiCategoryRetryAction(this, fragment, siteId, animationType, categoryName, onComplete, site, onShowSiteInternalCompleted))
            }
            // The failure message is dropped here, because onComplete reaches the retry action
            // only.
            fragment.handleFailure(ptrError, IgnoreStringCallback)
        } else {
            Plog.v("We are showing site now. We can call end loading")
            // The end of loading is advertised even when the category is null, with error carrying
            // the fetch failure, if any.
            fragment.advertise(PoiCategoryEndLoadingNotifier(error))
            if (poiCategory != null) {
                fragment.componentsShownTaskHandler.handle(
                    SearchCategoryClickAction(
                        fragment,
                        site,
                        poiCategory,
                        onComplete
                    )
                )
            } else {
                Plog.v("Handle error in fetching poi category: ${error?.message}")
                val ptrError = PTRError.NoPoiCategory
                // If there is no fetch error or its cause is null, the cause falls back to
                // CouldntFetchCategory.
                ptrError.ptrUIError = PTRUIError(error?.cause ?: ErrorCause.CouldntFetchCategory).apply {
                    errorIntent = ErrorIntent.SHOW_CATEGORY
                    // The category stage offers only a no-op retry.
                    setAsShowApiError(SHOW_API_STAGES.Category, NoOpCategoryAction)
                }
                fragment.handleFailure(ptrError, onComplete)
            }
        }
    }
}
