/*
 * Models one interval of time whose two end points may each be included or left out; by default
 * the start is included and the end is excluded. Point and range membership are both decided by
 * isAfterStart and isBeforeEnd, and shift and toAllPointsInclusive return changed copies.
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRange

/**
 * Basic implementation of the API TimeRange. Immutable.
 */
internal data class TimeRangeImpl(@JvmField val start: Double,
                          @JvmField val end: Double,
                          @JvmField val includeStart: Boolean = true,
                          @JvmField val includeEnd: Boolean = false
) : TimeRange {

    override fun getStart(): Double {
        return start
    }

    override fun getEnd(): Double {
        return end
    }

    operator fun contains(time: Double): Boolean {
        return isAfterStart(time) && isBeforeEnd(time)
    }

    /**
     * When both ranges are TimeRangeImpl, a shared end point must be included here wherever the
     * other includes it, so (0,10) does not contain [0,5]. Any other TimeRange has its ends tested
     * against this range's own flags.
     */
    operator fun contains(range: TimeRange): Boolean {
        val internal = range
        if (internal is TimeRangeImpl) {
            if (start == internal.start && !includeStart && internal.includeStart) {
                return false
            }
            if (end == internal.end && !includeEnd && internal.includeEnd) {
                return false
            }
            return (start == internal.start || isAfterStart(internal.start)) &&
                   (end == internal.end || isBeforeEnd(internal.end))
        }
        return isAfterStart(range.start) && isBeforeEnd(range.end)
    }

    fun isAfterStart(time: Double): Boolean {
        return if (includeStart) start <= time else start < time
    }

    fun isBeforeEnd(time: Double): Boolean {
        return if (includeEnd) time <= end else time < end
    }

    override fun toString(): String {
        val startChar = if (includeStart) '[' else '('
        val endChar = if (includeEnd) ']' else ')'
        return "TimeRangeImpl{$startChar$start, $end$endChar}"
    }

    fun shift(delta: Double): TimeRangeImpl {
        return this.copy(start = start + delta, end = end + delta)
    }

    /**
     * Finite ends become included and infinite ends stay excluded, so (-Infinity, 3) becomes
     * (-Infinity, 3].
     */
    fun toAllPointsInclusive(): TimeRangeImpl {
        return this.copy(includeStart = start != Double.NEGATIVE_INFINITY,
                         includeEnd   =   end != Double.POSITIVE_INFINITY)
    }

}
