/*
 * A rate change event that holds the position and the new playback rate, both returned as given;
 * its type is fixed to PlayerEventTypes.RATECHANGE rather than chosen by callers.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class PlaybackRateChangeEvent(
    date: Date, private val currentTime: Double, private val playbackRate: Double
) : PlayerEvent<com.valsafen.android.api.event.player.PlaybackRateChangeEvent>(PlayerEventTypes.RATECHANGE, date), com.valsafen.android.api.event.player.PlaybackRateChangeEvent {
    override fun getCurrentTime(): Double = currentTime

    override fun getPlaybackRate(): Double = playbackRate
}
