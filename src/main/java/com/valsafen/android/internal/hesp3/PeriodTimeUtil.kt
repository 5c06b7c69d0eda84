package com.valsafen.android.internal.hesp3

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object PeriodTimeUtil {
    @JvmField
    val PERIOD_UID = Any()

    // Creation date of the parent minus the presentation's current time.
    @JvmStatic
    fun periodStartTime(presentation: HespPresentation): Duration {
        // The creation date in milliseconds and the current time in seconds become one Duration
        // unit before subtracting.
        return presentation.parent.creationDateAsDate().time.toDuration(DurationUnit.MILLISECONDS) -
            presentation.currentTime.toNumber().toDuration(DurationUnit.SECONDS)
    }
}
