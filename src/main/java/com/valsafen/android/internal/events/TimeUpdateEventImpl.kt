/*
 * A time update event with a fixed TIMEUPDATE type, holding the position and an optional program
 * date time.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import java.util.Date

internal class TimeUpdateEventImpl(
    date: Date, private val currentTime: Double, private val currentProgramDateTime: Date?
) : PlayerEvent<TimeUpdateEvent>(PlayerEventTypes.TIMEUPDATE, date), TimeUpdateEvent {
    override fun getCurrentTime(): Double = currentTime

    /**
     * A null value comes back as null, because no date is filled in here.
     */
    override fun getCurrentProgramDateTime(): Date? = currentProgramDateTime
}
