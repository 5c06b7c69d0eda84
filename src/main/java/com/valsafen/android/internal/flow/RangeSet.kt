/*
 * Treats a list of start-sorted, non-overlapping LongRanges as one set of longs, with lookups,
 * clipping to the nearest member, union, intersection, inversion and shifting. Union goes through
 * merge and normalize in RangeUtils, which keep the list sorted and merge overlapping or touching
 * ranges. Intersect and invert walk the list in order and rely on that same sortedness.
 * Long.MIN_VALUE and Long.MAX_VALUE stand for open ends, and toTimeRanges turns them into
 * infinities.
 */
package com.valsafen.android.internal.flow

import com.valsafen.android.internal.timerange.TimeRangeImpl
import com.valsafen.android.internal.timerange.TimeRangesImpl
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

data class RangeSet(val ranges: List<LongRange>) : List<LongRange> by ranges {

    operator fun contains(l: Long): Boolean = ranges.any { l in it }
    fun indexOf(l: Long): Int = ranges.indexOfFirst { l in it }

    fun clipToNearest(l: Long): Long {
        // An empty set has no nearest member, so 0 is returned.
        if (isEmpty()) return 0
        val min = ranges.first().first
        // Values outside the overall span clamp to its outermost endpoints.
        if (l <= min) return min
        val max = ranges.last().last()
        if (l >= max) return max
        var best = 0L
        var distance = Long.MAX_VALUE
        // For a value in a gap, the closest endpoint wins, and the strict comparison keeps the
        // earlier one on a tie. With [0..10, 20..30], 14 gives 10, and 15 (5 from each side) also
        // gives 10.
        for (range in ranges) {
            if (l in range) return l
            val diff1 = abs(l - range.first)
            if (diff1 < distance) {
                distance = diff1
                best = range.first
            }
            val diff2 = abs(l - range.last)
            if (diff2 < distance) {
                distance = diff2
                best = range.last
            }
        }
        return best;
    }

    /**
     * Uses the LongRange.contains extension, so the given range must lie entirely inside one
     * member range.
     */
    fun containsRange(range: LongRange): Boolean = ranges.any { range in it }

    fun find(l: Long): LongRange? = ranges.find { l in it }

    fun findRange(range: LongRange): LongRange? = ranges.find { range in it }

    fun indexOfRange(range: LongRange): Int = ranges.indexOfFirst { range in it }

    /**
     * Adding one range is a union with a one-range set, so touching or overlapping neighbours are
     * merged.
     */
    fun insert(range: LongRange): RangeSet = union(RangeSet(listOf(range)))

    /**
     * Two-pointer walk: each step keeps the overlap of the current pair, then moves past whichever
     * range ends first, or past both if they end together. [0..10] with [5..7, 9..20] gives [5..7,
     * 9..10].
     */
    fun intersect(other: RangeSet): RangeSet {
        val result = ArrayList<LongRange>()
        var i = 0
        var j = 0
        while (i < ranges.size && j < other.ranges.size) {
            val first = ranges[i]
            val second = other.ranges[j]
            val start = max(first.first, second.first)
            val end = min(first.last, second.last)
            if (start <= end) {
                result.add(start..end)
            }
            if (first.last < second.last) {
                i++
            } else if (first.last > second.last) {
                j++
            } else {
                i++
                j++
            }
        }
        return RangeSet(result)
    }

    /**
     * Returns the gaps: the part below the first range, the space between each pair of neighbours,
     * and the part above the last range. [0..4, 10..20] gives [MIN until 0, 5 until 10, 21..MAX].
     */
    fun invert(): RangeSet {
        if (isEmpty()) return infiniteRanges
        val result = ArrayList<LongRange>()
        val first = ranges.first()
        if (first.first != Long.MIN_VALUE) {
            result.add(Long.MIN_VALUE until first.first)
        }
        for (i in 0 until ranges.size - 1) {
            val previous = ranges[i]
            val next = ranges[i + 1]
            result.add(previous.last + 1 until next.first)
        }
        val last = ranges.last()
        if (last.last != Long.MAX_VALUE) {
            result.add(last.last + 1..Long.MAX_VALUE)
        }
        return RangeSet(result)
    }

    /**
     * Finds the first range that starts after l; a range that holds l does not count.
     */
    fun nextRange(l: Long): LongRange? = ranges.find { l <= it.last && l !in it && l < it.first }
    /**
     * Returns the range just before the first range that holds l or starts after l, or null when
     * that range is the first one. With [0..4, 10..20], both 7 and 12 give 0..4, and 2 gives null.
     */
    fun previousRange(l: Long): LongRange? {
        for (i in ranges.indices) {
            val range = ranges[i]
            if (l > range.last) {
                continue
            }
            if (l in range) {
                if (i > 0) {
                    return ranges[i - 1]
                } else {
                    return null
                }
            }
            if (l < range.first) {
                return if (i > 0) {
                    ranges[i - 1]
                } else {
                    null
                }
            }
        }
        return null;
    }

    fun shift(l: Long): RangeSet {
        // Returns the same instance when nothing would move.
        if (isEmpty() || l == 0L) return this
        return RangeSet(ranges.map { it.shift(l) })
    }

    /**
     * Endpoints are divided by scale, so 1500..2500 with scale 1000 becomes 1.5 to 2.5. Open ends
     * become infinities with their has-flag set to false.
     */
    internal fun toTimeRanges(scale: Double = 1.0): TimeRangesImpl {
        val timeRanges = ArrayList<TimeRangeImpl>(ranges.size)
        for (range in ranges) {
            val hasStart: Boolean = range.first != Long.MIN_VALUE
            val hasEnd: Boolean = range.last != Long.MAX_VALUE
            val start: Double = if (hasStart) range.first / scale else Double.NEGATIVE_INFINITY
            val end: Double = if (hasEnd) range.last / scale else Double.POSITIVE_INFINITY
            timeRanges.add(TimeRangeImpl(start, end, hasStart, hasEnd))
        }
        return TimeRangesImpl(timeRanges)
    }

    fun union(other: RangeSet): RangeSet {
        // An empty side returns the other set's instance as is.
        if (isEmpty()) return other
        if (other.isEmpty()) return this
        // [0..4] with [5..9, 20..30] merges to [0..4, 5..9, 20..30], and normalizing gives [0..9,
        // 20..30].
        val merged = merge(ranges, other.ranges)
        return RangeSet(normalize(merged))
    }

    override fun toString(): String = "LongRanges(ranges=$ranges)"

    companion object {
        /**
         * Shared instance, so every call to empty() returns the same object.
         */
        private val emptyTimeRanges: RangeSet = RangeSet(emptyList())

        @JvmStatic
        fun empty(): RangeSet = emptyTimeRanges

        private val infiniteRanges: RangeSet = RangeSet(listOf(Long.MIN_VALUE..Long.MAX_VALUE))

        @JvmStatic
        fun infinite(): RangeSet = infiniteRanges
    }

}
