package com.valsafen.android.internal.player

import com.valsafen.android.api.event.player.ErrorEvent

/**
 * Receives the errors of parts that play beside the content player (ads), to report them as the
 * player's own.
 */
interface ContentPlayerErrorDispatcher {
    fun dispatchErrorEvent(event: ErrorEvent)
}
