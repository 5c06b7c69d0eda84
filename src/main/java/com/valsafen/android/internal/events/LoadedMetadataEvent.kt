/*
 * Carries the playback position when a player reports loaded metadata; the type comes from the
 * caller, and getCurrentTime returns the position unchanged.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

internal class LoadedMetadataEvent(
    type: EventType<com.valsafen.android.api.event.player.LoadedMetadataEvent>, date: Date, private val currentTime: Double
) : PlayerEvent<com.valsafen.android.api.event.player.LoadedMetadataEvent>(type, date), com.valsafen.android.api.event.player.LoadedMetadataEvent {
    override fun getCurrentTime(): Double = currentTime
}
