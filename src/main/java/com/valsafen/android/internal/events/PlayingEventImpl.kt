/*
 * A playing event that holds the playback position; its type is fixed to PlayerEventTypes.PLAYING,
 * so callers give only a date and a position.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import java.util.Date

internal class PlayingEventImpl(
    date: Date, private val currentTime: Double
) : PlayerEvent<PlayingEvent>(PlayerEventTypes.PLAYING, date), PlayingEvent {
    override fun getCurrentTime(): Double = currentTime
}
