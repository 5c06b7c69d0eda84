package com.valsafen.android.internal.hesp

import kotlin.time.Duration

/**
 * Receives the timing references found in a stream's event messages: the media time of a
 * sample, the local time elapsed at that moment and the chunk time.
 */
interface TimestampsHandler {
    fun handleTimestamps(mediaTimeUs: Duration, elapsed: Duration, chunkTimeUs: Duration)
}
