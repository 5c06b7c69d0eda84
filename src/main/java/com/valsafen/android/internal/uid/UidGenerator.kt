package com.valsafen.android.internal.uid

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Hands out unique ids for tracks and cues, counting up from 1 in each kind.
 */
object UidGenerator {
    private val trackUid = AtomicInteger()
    private val cueUid = AtomicLong()

    @JvmStatic
    fun nextTrackUid(): Int = trackUid.incrementAndGet()

    @JvmStatic
    fun nextCueUid(): Long = cueUid.incrementAndGet()
}
