/*
 * Holds constants as one object: the ABR interval as a kotlin Duration and three private
 * group-name prefix strings.
 */
package com.valsafen.android.internal.hesp3

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object AbrConstants {
    /**
     * Two seconds.
     */
    val ABR_INTERVAL: Duration = 2.toDuration(DurationUnit.SECONDS)

    private const val EMBEDDED_CC_GROUP_PREFIX = "CC"
    private const val AUDIO_TRACK_GROUP_PREFIX = "AUD"
    private const val VIDEO_TRACK_GROUP_PREFIX = "VID"
}
