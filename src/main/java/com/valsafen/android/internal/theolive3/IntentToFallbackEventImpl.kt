/*
 * Module-internal event signalling an intent to fall back, with an optional ValsaFenException as
 * its cause.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.theolive.IntentToFallbackEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes

import java.util.Date

internal class IntentToFallbackEventImpl(
        private val reason: ValsaFenException?
): TheoLiveEventBase<IntentToFallbackEvent>(TheoLiveEventTypes.INTENTTOFALLBACK, Date()), IntentToFallbackEvent {

    /**
     * Returns null when the event was built without a reason, so callers must handle a fallback
     * with no exception.
     */
    override fun getReason(): ValsaFenException? {
        return this.reason
    }

}
