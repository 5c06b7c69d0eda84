package com.brabevel.ui.map.managers

import com.brabevel.core.management.PositioningManager
import com.brabevel.core.positioning.model.CalculatedPosition
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Class that handles the first indoor positioning.
 *
 * @param continuation is used to resume a coroutine when the first indoor position was found
 * @param isResumed ensures that the continuation instance is only called once.
 * @param provider gives access to the positioning manager this listener is removed from.
 */
internal class IndoorLocationListener(
    private val continuation:  CancellableContinuation<Boolean>,
    private val isResumed: AtomicBoolean,
    private val provider: PTRSiteDataProvider,
) : PositioningManager.Listener{
    override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
        // Invalid or non-indoor positions are ignored, and the listener stays registered until an
        // indoor fix arrives.
        if (calculatedPosition.isValid() && calculatedPosition.type == CalculatedPosition.PositionType.INDOOR) {
            // compareAndSet lets only one call resume, even when positions arrive on several
            // threads at once. Resuming twice would throw.
            if(continuation.isActive && isResumed.compareAndSet(false, true)) {
                // Removed before resuming, so no further positions reach the finished
                // continuation.
                provider.pointr?.positioningManager?.removeListener(this)
                continuation.resume(true)
            }
        }
    }
}
