/*
 * Orders cues by start time, then by end time. CueList sorts and binary-searches its cues with
 * this order.
 */
package com.valsafen.android.internal.textcue

import com.valsafen.android.internal.cue.BaseCue
import java.util.Comparator

internal object CueComparators {

    val compareCueByStartAndEndTime: Comparator<BaseCue> by lazy(LazyThreadSafetyMode.NONE) {
        val compareCueByStartTime = Comparator<BaseCue> { o1, o2 ->
            compareValues(o1.startTime, o2.startTime)
        }
        Comparator<BaseCue> { o1, o2 ->
            val compareValue = compareCueByStartTime.compare(o1, o2)
            // A tie on start time falls back to end time, and cues equal in both compare as 0.
            if (compareValue == 0) {
                compareValues(o1.endTime, o2.endTime)
            } else {
                compareValue
            }
        }
    }

}
