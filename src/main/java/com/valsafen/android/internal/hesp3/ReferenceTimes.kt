package com.valsafen.android.internal.hesp3

import kotlin.time.Duration

/**
 * Reference pair of a server time and the corresponding local time.
 */
data class ReferenceTimes(
    val serverTime: Duration,
    val localTime: Duration
)
