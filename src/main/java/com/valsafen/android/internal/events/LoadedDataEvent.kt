/*
 * Carries the playback position when a player reports loaded data; the type comes from the caller,
 * and the position is returned as given.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

internal class LoadedDataEvent(
    type: EventType<com.valsafen.android.api.event.player.LoadedDataEvent>, date: Date, private val currentTime: Double
) : PlayerEvent<com.valsafen.android.api.event.player.LoadedDataEvent>(type, date), com.valsafen.android.api.event.player.LoadedDataEvent {
    override fun getCurrentTime(): Double = currentTime
}
