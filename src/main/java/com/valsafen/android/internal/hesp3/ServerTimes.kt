/*
 * Immutable data class holding three Duration values, compared by value.
 */
package com.valsafen.android.internal.hesp3

import kotlin.time.Duration

data class ServerTimes(val now: Duration, val rtt: Duration, val timeOnTimeSource: Duration)
