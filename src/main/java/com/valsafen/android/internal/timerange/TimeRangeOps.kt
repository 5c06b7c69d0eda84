/*
 * Checks and combines lists of TimeRangeImpl sorted by start. validate and checkNormalized throw
 * IllegalArgumentException through require when a list breaks ordering or the normal form of
 * sorted, non-touching, non-empty ranges. merge interleaves two sorted lists, and
 * TimeRangesImpl.union then passes the result to mergeOverlaps, which folds overlapping or
 * touching neighbours together.
 */
package com.valsafen.android.internal.timerange

/**
 * Each neighbouring pair must be ordered by start, and each range must have a start no greater
 * than its end; equal starts and zero-length ranges pass.
 */
private fun validate(timeRanges: List<TimeRangeImpl>) {
    timeRanges
            .zipWithNext { earlier, later ->
                earlier.start <= later.start
            }
    .forEach {
        require(it) {
            "Must be sorted by start."
        }
    }
    timeRanges.forEach {
        require(it.start <= it.end) {
            "Start must be less than or equal to end of same range."
        }
    }
}

/**
 * Stricter than validate: ranges may meet only at a point both leave out, a zero-length range must
 * include both ends, and infinite ends must be excluded. So [0,5) followed by (5,8) passes, while
 * [0,5) followed by [5,8) fails.
 */
private fun checkNormalized(timeRanges: List<TimeRangeImpl>) {
    timeRanges.forEachIndexed { idx, it ->
        val prev = timeRanges.getOrNull(idx - 1)
        if (prev != null) {
            if (it.start == prev.end) {
                require(!(it.includeStart || prev.includeEnd)) {
                    "Two ranges can only touch if the common end point is missing in both."
                }
            } else {
                require(it.start > prev.end) {
                    "The start of a range must be greater than the end of all earlier ranges."
                }
            }
        } // else: there are no earlier ranges to check against
        if (it.start == it.end) {
            require(it.includeStart && it.includeEnd) {
                "A single-point range must include both start and end points."
            }
        } else {
            require(it.start < it.end) {
                "The start of a range must be less than the end of that same range."
            }
        }
        if (it.start == Double.NEGATIVE_INFINITY) {
            require(!it.includeStart) {
                "A range starting at -Infinity must have includeStart set to false."
            }
        } else {
            require(it.start != Double.POSITIVE_INFINITY) {
                "The start of a range must not be +Infinity."
            }
        }
        if (it.end == Double.POSITIVE_INFINITY) {
            require(!it.includeEnd) {
                "A range ending at +Infinity must have includeEnd set to false."
            }
        } else {
            require(it.end != Double.NEGATIVE_INFINITY) {
                "The end of a range must not be -Infinity."
            }
        }
    }
}

/**
 * Folds the sorted list from left to right, growing one range in current and emitting it once the
 * next range starts beyond it. A next start within overshot past current's end still merges, so
 * with overshot 1.0, [0,5) and [5.5,8) become [0,8). A list of zero or one range is returned as
 * the same instance.
 */
internal fun mergeOverlaps(timeRanges: List<TimeRangeImpl>, overshot: Double = 0.0): List<TimeRangeImpl> {
    if (timeRanges.size < 2) {
        return timeRanges
    }
    val result = ArrayList<TimeRangeImpl>(timeRanges.size)
    val iterator = timeRanges.iterator()
    var current = iterator.next()
    while (iterator.hasNext()) {
        val next = iterator.next()
        val currStart = current.start
        val nextStart = next.start
        if (currStart < nextStart && next.end < current.end) {
            // the "next" range is completely included by the "current"; ignore "next"
            continue
        }
        // At a start or end the two ranges share, the point is included if either includes it;
        // otherwise each end keeps its own range's flag. The new flags apply if the ranges merge,
        // the leftover flags if they stay apart.
        val newIncludeStart = if (currStart == nextStart) current.includeStart || next.includeStart else current.includeStart
        val newIncludeEnd   = if (current.end == next.end) current.includeEnd   || next.includeEnd   else next.includeEnd
        val leftoverIncludeStart = if (currStart == nextStart) current.includeStart || next.includeStart else next.includeStart
        val leftoverIncludeEnd   = if (current.end == next.end) current.includeEnd   || next.includeEnd   else  current.includeEnd
        // Example: [0,5) then [5,8) compare equal at 5 and next includes 5, so they touch and
        // become [0,8). [0,5) then (5,8) stay apart.
        val startComparedToEnd = nextStart.compareTo(current.end + overshot)
        val nextOverlapsCurrent: Boolean = startComparedToEnd < 0
        // touching ranges merge when at least one of them includes the common point
        val nextTouchesCurrent: Boolean = startComparedToEnd == 0 && (leftoverIncludeEnd || leftoverIncludeStart)
        if (nextOverlapsCurrent || nextTouchesCurrent) {
            current = current.copy(end = next.end,
                    includeStart = newIncludeStart, includeEnd = newIncludeEnd)
        } else {
            result.add(current.copy(includeStart = newIncludeStart, includeEnd = leftoverIncludeEnd))
            current = next.copy(includeStart = leftoverIncludeStart, includeEnd = newIncludeEnd)
        }
    }
    // The range still being built is never emitted inside the loop, so it is added here.
    result.add(current)

    return result
}

/**
 * Merges two lists of sorted TimeRangeImpls.
 * Note that their order must be sorted by the start property of their TimeRangeImpls, so
 *   this.start < other.start
 * or
 *   this.start == other.start && this.end < other.end
 *
 * @return the merged list, with the timeRanges from both lists in the right order.
 */
internal fun merge(timeRanges: List<TimeRangeImpl>, otherTimeRanges: List<TimeRangeImpl>): List<TimeRangeImpl> {
    var thisIndex = 0
    var otherIndex = 0
    val result = ArrayList<TimeRangeImpl>(timeRanges.size + otherTimeRanges.size)
    while (thisIndex < timeRanges.size && otherIndex < otherTimeRanges.size) {
        val current = timeRanges[thisIndex]
        val next = otherTimeRanges[otherIndex]
        val currStart = current.start
        val nextStart = next.start
        // Ties on start go to the smaller end; when both start and end are equal, the other list's
        // range goes first. Once one list runs out, the rest of the other is appended as is.
        val isCurrBeforeNext: Boolean = currStart < nextStart || (currStart == nextStart && current.end < next.end)
        if (isCurrBeforeNext) {
            result.add(current)
            thisIndex++
        } else {
            result.add(next)
            otherIndex++
        }
    }
    result.addAll(timeRanges.subList(thisIndex, timeRanges.size))
    result.addAll(otherTimeRanges.subList(otherIndex, otherTimeRanges.size))

    return result
}
