/*
 * A pause event that holds the playback position; its type is fixed to PlayerEventTypes.PAUSE, so
 * callers give only a date and a position.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class PauseEventImpl(
    date: Date, private val currentTime: Double
) : PlayerEvent<PauseEvent>(PlayerEventTypes.PAUSE, date), PauseEvent {
    override fun getCurrentTime(): Double = currentTime
}
