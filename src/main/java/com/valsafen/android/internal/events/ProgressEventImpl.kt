/*
 * A progress event that holds the playback position; unlike the fixed-type events, it takes its
 * type from the caller.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.ProgressEvent
import java.util.Date

internal class ProgressEventImpl(
    type: EventType<ProgressEvent>, date: Date, private val currentTime: Double
) : PlayerEvent<ProgressEvent>(type, date), ProgressEvent {
    override fun getCurrentTime(): Double = currentTime
}
