/*
 * Exposes a cached duration as one TimeRanges span that starts at zero.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.player.TimeRanges

internal class CachedSecondsTimeRanges(
  private val secondsCached: Double,
) : TimeRanges {

  /**
   * The index is ignored, so any i returns this same end.
   */
  override fun getEnd(i: Int): Double = secondsCached
  override fun getLength(): Int = 1
  override fun getStart(i: Int): Double = 0.0
}
