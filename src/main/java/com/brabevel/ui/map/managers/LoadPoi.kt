package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Used to load a poi through a suspendable callback.
 *
 * @param onComplete is called when a site or poi is found
 * @param provider gets the site to look for the poi and contains the loaded poi data
 * @param poiId is the identifier for the poi to search
 * @param siteId contains the identifier of the site where the poi is
 */
internal suspend fun PTRSiteDataProvider.fetchPoi(
    onComplete: (site: Site?, poi: Poi?, error: PTRBaseError?) -> Unit,
    provider: PTRSiteDataProvider,
    poiId: PTRIdentifier,
    siteId: PTRIdentifier,
) {
    // Suspends until getSite answers. The isActive check keeps a late or second answer from
    // resuming a finished continuation.
    val (site, e) = suspendCancellableCoroutine<Pair<Site?, PTRBaseError?>> { continuation ->
        provider.getSite(siteId = siteId) { site, error ->
            if(continuation.isActive)
                continuation.resume(Pair(site, error))
        }
    }
    // A missing site without an error is reported as CouldntFetchSite, so the caller always gets a
    // non-null error here.
    if (site == null || e != null) {
        onComplete(
            null,
            null,
            e ?: PTRBaseError(ErrorCause.CouldntFetchSite),
        )
    } else if(!provider.waitForSiteData(site)) {
        // The site is known but its data did not load, so the site is still passed with
        // CouldntFetchPoi.
        onComplete(
            site,
            null,
            PTRBaseError(ErrorCause.CouldntFetchPoi),
        )
    } else {
        // A null pointr or poiManager also gives a null poi, which is reported as CouldntFetchPoi.
        val poi = if(poiId.isExternal) provider.pointr?.poiManager?.getPoiByExternalIdentifier(site, poiId.identifier) else
            provider.pointr?.poiManager?.getPoiByIdentifier(site, poiId.identifier)
        onComplete(
            site,
            poi,
            if(poi == null)
                PTRBaseError(ErrorCause.CouldntFetchPoi) else null
        )
    }

}
