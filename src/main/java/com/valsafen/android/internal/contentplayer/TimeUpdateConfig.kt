/*
 * Holds one fixed 250-millisecond interval, readable from Java through a static getter.
 */
package com.valsafen.android.internal.contentplayer

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object TimeUpdateConfig {
    @JvmStatic
    val timeUpdateInterval: Duration = 250.toDuration(DurationUnit.MILLISECONDS)
}
