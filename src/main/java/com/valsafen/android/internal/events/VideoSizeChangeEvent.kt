/*
 * Holds the position and the new width and height a player reports; its type is fixed to
 * PlayerEventTypes.RESIZE, not to a type matching the class name.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class VideoSizeChangeEvent(
    date: Date, private val currentTime: Double, private val width: Int, private val height: Int
) : PlayerEvent<com.valsafen.android.api.event.player.VideoSizeChangeEvent>(PlayerEventTypes.RESIZE, date), com.valsafen.android.api.event.player.VideoSizeChangeEvent {
    override fun getCurrentTime(): Double = currentTime

    override fun getWidth(): Int = width

    override fun getHeight(): Int = height
}
