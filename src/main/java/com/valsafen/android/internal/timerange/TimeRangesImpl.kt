/*
 * Wraps an ordered list of TimeRangeImpl and answers queries on it. Lookups of a time or range
 * scan the list linearly, and clipping and next/previous navigation also walk it in order. Set
 * operations always build new instances. union chains merge and mergeOverlaps, and intersect and
 * invert walk the ranges in order. The companion object supplies shared empty and unbounded
 * instances and conversion from the core player's ranges.
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRange
import com.valsafen.android.api.timerange.TimeRanges
import java.util.Collections
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Basic implementation of the API TimeRanges. Immutable.
 */
internal class TimeRangesImpl(val timeRanges: List<TimeRangeImpl>) : TimeRanges, Iterable<TimeRange> {

    /**
     * Scans until some range holds time; an empty list gives false.
     */
    operator fun contains(time: Double): Boolean {
        if (timeRanges.isNotEmpty()) {
            timeRanges.forEach { current ->
                if (current.contains(time)) return true
            }
        }
        return false
    }

    fun find(time: Double): TimeRangeImpl? {
        timeRanges.forEach { current ->
            if (current.contains(time)) return current
        }
        return null
    }

    fun indexOf(time: Double): Int {
        timeRanges.forEachIndexed { index, current ->
            if (current.contains(time)) return index
        }
        return -1
    }

    /**
     * Only a single stored range can hold the whole range, so [2,6] is not found in [0,4),[4,8)
     * even though the two together cover it.
     */
    fun find(range: TimeRange): TimeRangeImpl? {
        timeRanges.forEach { current ->
            if (current.contains(range)) return current
        }
        return null
    }

    operator fun contains(range: TimeRange): Boolean {
        if (timeRanges.isNotEmpty()) {
            timeRanges.forEach { current ->
                if (current.contains(range)) return true
            }
        }
        return false
    }

    fun indexOf(range: TimeRange): Int {
        timeRanges.forEachIndexed { index, current ->
            if (current.contains(range)) return index
        }
        return -1
    }

    /**
     * Below the first start or at or past the last end, that outer end is returned. Inside a
     * range, time itself is returned. In a gap, the closest start or end is returned, ties keeping
     * the earlier one, whether or not that point is included. Example with [0,2),[5,8): 3.0 gives
     * 2.0, 4.0 gives 5.0; an empty list gives 0.0.
     */
    fun clipToNearest(time: Double): Double {
        if (isEmpty()) {
            return 0.0
        }
        if (time <= getStart(0)) {
            return getStart(0)
        }
        if (time >= getEnd(length() - 1)) {
            return getEnd(length() - 1)
        }
        var bestDiff = Double.POSITIVE_INFINITY
        var bestValue: Double = 0.0
        timeRanges.forEach { range ->
            if (range.contains(time)) return time
            val diff1 = abs(time - range.start)
            if (diff1 < bestDiff) {
                bestValue = range.start
                bestDiff = diff1
            }
            val diff2 = abs(time - range.end)
            if (diff2 < bestDiff) {
                bestValue = range.end
                bestDiff = diff2
            }
        }
        return bestValue
    }

    fun copy(timeRanges: List<TimeRangeImpl> = this.timeRanges): TimeRangesImpl {
        return TimeRangesImpl(timeRanges)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeRangesImpl) return false

        if (timeRanges != other.timeRanges) return false

        return true
    }

    fun firstRange() = timeRanges.firstOrNull()

    override fun getEnd(index: Int): Double {
        return timeRanges[index].end
    }

    override fun getStart(index: Int): Double {
        return timeRanges[index].start
    }

    override fun hashCode(): Int {
        return timeRanges.hashCode()
    }

    /**
     * Goes through union, so the new range also merges with any range it overlaps or touches.
     */
    infix fun insert(timeRange: TimeRangeImpl): TimeRangesImpl {
        return union(TimeRangesImpl(listOf(timeRange)))
    }

    /**
     * Walks both lists with one index each, so results are only right when each list is sorted and
     * free of overlaps. Each pair's overlap runs from the later start to the earlier end; for
     * example, [0,5) with [3,8) gives [3,5).
     */
    infix fun intersect(other: TimeRangesImpl): TimeRangesImpl {
        val result = ArrayList<TimeRangeImpl>()
        var thisIndex = 0
        var otherIndex = 0
        while (thisIndex < length() && otherIndex < other.length()) {
            val first = timeRanges[thisIndex]
            val second = other.timeRanges[otherIndex]
            val firstStart = first.start
            val secondStart = second.start
            val firstEnd = first.end
            val secondEnd = second.end
            val newStart = max(firstStart, secondStart)
            val newEnd = min(firstEnd, secondEnd)
            val startComparison = firstStart.compareTo(secondStart)
            // At unequal starts the flag comes from the later start, since that range bounds the
            // overlap.
            val newIncludeStart = if (startComparison == 0) {
                first.includeStart && second.includeStart // if both have a fixed end point, otherwise it's the opposite that counts
            } else if (startComparison > 0) {
                first.includeStart
            } else {
                second.includeStart
            }
            val endComparison = firstEnd.compareTo(secondEnd)
            val newIncludeEnd = if (endComparison == 0) {
                first.includeEnd && second.includeEnd // if both have a fixed start point, otherwise it's the opposite that counts
            } else if (endComparison < 0) {
                first.includeEnd
            } else {
                second.includeEnd
            }
            if (newStart < newEnd || (newIncludeStart && newIncludeEnd && newStart == newEnd)) {
                // both must include the point to be able to merge into a single point
                result.add(TimeRangeImpl(newStart, newEnd, newIncludeStart, newIncludeEnd))
            }

            // Increment to next.
            when {
                (endComparison == 0) -> {
                    thisIndex++
                    otherIndex++
                }
                (endComparison < 0) -> {
                    thisIndex++
                }
                else -> {
                    otherIndex++
                }
            }
        }
        return TimeRangesImpl(result)
    }

    /**
     * Builds the gaps around the ranges with flipped flags, so a point left out of a range falls
     * into the neighbouring gap. Example: [0,5) inverts to (-Infinity,0) and [5,+Infinity). An
     * empty instance inverts to the shared infinite one.
     */
    fun invert(): TimeRangesImpl {
        if (isEmpty()) {
            return infinite()
        }
        val result = ArrayList<TimeRangeImpl>()
        val first = timeRanges.first()
        if (first.start != Double.NEGATIVE_INFINITY) {
            result.add(TimeRangeImpl(start = Double.NEGATIVE_INFINITY,
                      end = first.start,
                  includeStart = false,
                    includeEnd = !first.includeStart))
        }
        for (i in 0 until length() - 1) {
            result.add(
                    TimeRangeImpl(
                            start = timeRanges[i].end, end = timeRanges[i + 1].start,
                            includeStart = !timeRanges[i].includeEnd, includeEnd = !timeRanges[i + 1].includeStart
                    )
            )
        }
        val last = timeRanges.last()
        if (last.end != Double.POSITIVE_INFINITY) {
            result.add(TimeRangeImpl(start = last.end, end = Double.POSITIVE_INFINITY,
                    includeStart = !last.includeEnd, includeEnd = false))
        }
        return TimeRangesImpl(result)
    }

    fun isEmpty() = timeRanges.isEmpty()

    fun isNotEmpty() = timeRanges.isNotEmpty()

    /**
     * The unmodifiable view makes the iterator's remove throw instead of changing the list.
     */
    override fun iterator(): Iterator<TimeRange> {
        return Collections.unmodifiableList(timeRanges).iterator()
    }

    fun lastRange() = timeRanges.lastOrNull()

    override fun length(): Int {
        return timeRanges.size
    }

    fun mergeOverlaps(overshot: Double = 0.0): TimeRangesImpl {
        return TimeRangesImpl(mergeOverlaps(timeRanges, overshot))
    }

    /**
     * Returns the first range starting strictly after time. A range that ends before time, holds
     * it, or has time at an excluded end is passed over, so a time exactly at an excluded start
     * yields the following range.
     */
    fun nextRange(time: Double): TimeRangeImpl? {
        timeRanges.forEach {
            if (it.end < time || it.contains(time)) {
                // not ahead of the given time
            } else if (it.start > time) {
                return it
            }
        }
        return null
    }

    /**
     * Remembers the last range ending before time and returns it on reaching a range that holds
     * time or starts after it. Example with [0,2),[5,8) and time 6: [0,2) is returned.
     */
    fun previousRange(time: Double): TimeRangeImpl? {
        var result: TimeRangeImpl? = null
        timeRanges.forEach {
            if (it.end < time) {
                result = it
            } else if (it.contains(time)) {
                return result
            } else if (it.start > time) {
                return result
            }
        }
        return null
    }

    fun shift(delta: Double): TimeRangesImpl {
        if (isEmpty() || delta == 0.0) return this
        return TimeRangesImpl(timeRanges.map { it.shift(delta) })
    }

    fun subRange(index: Int): TimeRangeImpl {
        return this.timeRanges[index]
    }

    fun toAllPointsInclusive(): TimeRangesImpl {
        return TimeRangesImpl(timeRanges.map { it.toAllPointsInclusive() })
    }

    override fun toString(): String {
        return "TimeRangesImpl(timeRanges=$timeRanges)"
    }

    /**
     * An empty side returns the other instance itself.
     */
    infix fun union(other: TimeRangesImpl): TimeRangesImpl {
        if (this.isEmpty()) return other
        if (other.isEmpty()) return this
        // merge sorts both lists together so that mergeOverlaps, which compares only neighbours,
        // can fold every overlap and touch.
        val merged = merge(this.timeRanges, other.timeRanges)
        val simplified = mergeOverlaps(merged, overshot = 0.0)
        return TimeRangesImpl(simplified)
    }

    companion object {
        private val emptyTimeRanges = TimeRangesImpl(emptyList())
        @JvmStatic
        fun empty(): TimeRangesImpl {
            return emptyTimeRanges
        }

        /**
         * The unbounded range excludes both infinite ends, the form checkNormalized requires.
         */
        private val infiniteTimeRanges = TimeRangesImpl(
                listOf(TimeRangeImpl(start = Double.NEGATIVE_INFINITY, end = Double.POSITIVE_INFINITY,
                                     includeStart = false, includeEnd = false)
                )
        )
        @JvmStatic
        fun infinite(): TimeRangesImpl {
            return infiniteTimeRanges
        }

        @JvmStatic
        fun fromCoreTimeRanges(timeRangesBridge: com.valsafen.android.core.player.TimeRanges): TimeRangesImpl {
            val len = timeRangesBridge.getLength()
            val timeRanges = ArrayList<TimeRangeImpl>(len)
            for (i in 0 until len) {
                timeRanges.add(
                        TimeRangeImpl(timeRangesBridge.getStart(i), timeRangesBridge.getEnd(i))
                )
            }
            return TimeRangesImpl(timeRanges)
        }
    }

}
