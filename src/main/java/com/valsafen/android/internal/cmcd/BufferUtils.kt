/*
 * Helpers that turn player buffer ranges into milliseconds ahead of the playhead and round values
 * to hundreds.
 */
package com.valsafen.android.internal.cmcd

import com.valsafen.android.internal.player.ContentPlayer
import kotlin.math.roundToInt

fun calculateRemainingBuffer(player: ContentPlayer): kotlin.Double {
  val currentTime = player.currentTime
  return player.buffered
    .firstOrNull { it.start <= currentTime && currentTime <= it.end }
    ?.let { (it.end - currentTime) * 1000 } // to ms
    ?: 0.0
}

/**
 * Example: 1249.0 gives 1200, and 1250.0 gives 1300.
 */
fun hectoRound(value: kotlin.Double): kotlin.Int = (value / 100).roundToInt() * 100
