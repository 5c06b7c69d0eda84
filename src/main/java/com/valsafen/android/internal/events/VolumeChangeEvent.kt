/*
 * Holds the position and the new volume a player reports, each returned as given; its type is
 * always PlayerEventTypes.VOLUMECHANGE.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class VolumeChangeEvent(
    date: Date, private val currentTime: Double, private val volume: Double
) : PlayerEvent<com.valsafen.android.api.event.player.VolumeChangeEvent>(PlayerEventTypes.VOLUMECHANGE, date), com.valsafen.android.api.event.player.VolumeChangeEvent {
    override fun getCurrentTime(): Double = currentTime

    override fun getVolume(): Double = volume
}
