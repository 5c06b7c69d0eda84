/*
 * Resumes a suspended coroutine with true when the wayfinding manager reports that a given site is
 * ready, then removes itself. The caller's shared flag lets only one listener resume.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Site
import com.brabevel.core.wayfinding.WayfindingManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class WayfindingReadyListener(
    private val nonNullSite: Site,
    private val continuation: CancellableContinuation<Boolean>,
    private val isResumed: AtomicBoolean,
    private val provider: PTRSiteDataProvider,
) : WayfindingManager.Listener {
    override fun onWayfindingManagerReadyForSite(site: Site) {
        // Sites are compared with equals rather than by identifier as in the other listeners, so a
        // match depends on how Site defines equality.
        if (site == nonNullSite) {
            if (continuation.isActive && isResumed.compareAndSet(false, true)) {
                provider.pointr?.wayfindingManager?.removeListener(this@WayfindingReadyListener)
                continuation.resume(true)
            }
        }
    }
}
