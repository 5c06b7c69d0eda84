/*
 * A waiting event that holds the playback position; its type is fixed to PlayerEventTypes.WAITING,
 * so callers give only a date and a position.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.WaitingEvent
import java.util.Date

internal class WaitingEventImpl(
    date: Date, private val currentTime: Double
) : PlayerEvent<WaitingEvent>(PlayerEventTypes.WAITING, date), WaitingEvent {
    override fun getCurrentTime(): Double = currentTime
}
