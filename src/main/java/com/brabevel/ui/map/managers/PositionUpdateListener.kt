/*
 * Resumes a suspended coroutine with true the first time a calculated position falls inside a
 * given site. Every update it receives is logged, and the listener detaches from the positioning
 * manager once it resumes.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.PositioningManager
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * The isResumed flag is supplied by the caller and may be shared, so whichever listener sets it
 * first is the only one that resumes.
 */
internal class PositionUpdateListener(private val site: Site, private val continuation: CancellableContinuation<Boolean>, private val isResumed: AtomicBoolean, private val provider: PTRSiteDataProvider) : PositioningManager.Listener {
    override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
        Plog.v("Getting position update: $calculatedPosition")
        // Positions reported for other sites are logged and otherwise ignored.
        if (calculatedPosition.siteIdentifier == site.identifier) {
            // If the continuation is inactive or the flag is already set, the listener is not
            // removed here.
            if (continuation.isActive && isResumed.compareAndSet(false, true)) {
                Plog.v("Found position inside site: ${site.name}")
                provider.pointr?.positioningManager?.removeListener(this@PositionUpdateListener)
                continuation.resume(true)
            }
        }
    }
}
