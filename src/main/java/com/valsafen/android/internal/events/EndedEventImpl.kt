/*
 * An ended event that holds the playback position; its type is fixed to PlayerEventTypes.ENDED, so
 * callers pass only a date and a position.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class EndedEventImpl(
    date: Date, private val currentTime: Double
) : PlayerEvent<EndedEvent>(PlayerEventTypes.ENDED, date), EndedEvent {
    override fun getCurrentTime(): Double = currentTime
}
