/*
 * Suspends until loading of a site's data completes and returns whether it succeeded.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Site
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun PTRSiteDataProvider.waitForSiteData(site: Site, isResumed: AtomicBoolean) = suspendCancellableCoroutine<Boolean> { cont ->
    val identifier = site.identifier
    val listener = DataCompleteListener(identifier, this, cont, isResumed)
    // The handler is registered first, so cancellation always detaches the listener.
    cont.invokeOnCancellation(RemoveDataListenerOnCancel(this, listener))
    // The listener is added before loading starts, so a completion reported during loadDataForSite
    // is not missed. Without pointr, only cancellation ends the wait.
    pointr?.dataManager?.addListener(listener)
    pointr?.dataManager?.loadDataForSite(site)
}
