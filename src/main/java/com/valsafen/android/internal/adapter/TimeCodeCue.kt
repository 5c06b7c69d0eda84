/*
 * Cue that carries a timecode as hours, minutes, seconds and frames in JSON.
 */
package com.valsafen.android.internal.adapter

import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.metadata2.TimeCode
import com.valsafen.android.internal.uid.UidGenerator
import org.json.JSONObject
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Start and end both equal the given time in seconds, so the cue is a single instant.
 */
class TimeCodeCue(time: Duration, timeCode: TimeCode): BaseCue(
    "",
    UidGenerator.nextCueUid(),
    time.toDouble(DurationUnit.SECONDS),
    time.toDouble(DurationUnit.SECONDS),
    JSONObject(mapOf(
        "hours" to timeCode.hours,
        "minutes" to timeCode.minutes,
        "seconds" to timeCode.seconds,
        "frames" to timeCode.frames,
    ))
)
