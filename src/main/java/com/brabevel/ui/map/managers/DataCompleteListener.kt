/*
 * Resumes a suspended coroutine with the load result once the data manager reports that all data
 * for the expected site has finished.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.DataManager
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * isResumed comes from the caller, so among listeners sharing the flag only the first to claim it
 * resumes.
 */
internal class DataCompleteListener(private val expectedId: String, val provider: PTRSiteDataProvider, private val cont: CancellableContinuation<Boolean>, private val isResumed: AtomicBoolean) : DataManager.Listener {
    override fun onDataManagerCompleteAllForSite(site: Site, isSuccessful: Boolean, isOnlineData: Boolean, errors: List<ErrorMessage>?) {
        // Matching is by identifier only, and completions for other sites leave this listener
        // registered.
        if (site.identifier == expectedId) {
            // Removal happens before the flag check, so a matching callback detaches this listener
            // even after another holder of the flag has resumed.
            provider.pointr?.dataManager?.removeListener(this@DataCompleteListener)
            // isResumed guards against resuming the continuation more than once
            if (cont.isActive && isResumed.compareAndSet(false, true)) {
                cont.resume(isSuccessful)
            }
        }
    }
}
