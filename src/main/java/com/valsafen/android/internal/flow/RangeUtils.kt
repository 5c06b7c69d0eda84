/*
 * Helpers for lists of LongRanges: validators for start order and for non-overlap, a containment
 * operator and a shift, and merge plus normalize, which together build a union. Both merge and
 * normalize expect their inputs sorted by start.
 */
package com.valsafen.android.internal.flow

/**
 * Throws IllegalArgumentException if a start is below the start before it, or if any range is
 * reversed. Overlapping ranges still pass.
 */
fun checkSorted(ranges: List<LongRange>) {
    if (ranges.zipWithNext { a: LongRange, b: LongRange -> a.first <= b.first }.any { isSorted ->
            !isSorted
        }) {
        throw IllegalArgumentException("Must be sorted by start.")
    }
    if (ranges.any { range: LongRange -> range.first > range.last }) {
        throw IllegalArgumentException("Start must be less than or equal to end of same range.")
    }
}

/**
 * This check is stricter than checkSorted: each start must exceed the previous end, so 0..4, 4..9
 * fails while 0..4, 5..9 passes.
 */
private fun checkNormalized(ranges: List<LongRange>) {
    ranges.forEachIndexed { index: Int, range: LongRange ->
        if (ranges.getOrNull(index - 1)?.let { range.first <= it.last } == true) {
            throw IllegalArgumentException("The start of a range must be greater than the end of all earlier ranges.")
        }
        if (range.first > range.last) {
            throw IllegalArgumentException("The start of a range must be less than or equal to the end of that same range.")
        }
    }
}

// True when this range fully covers the other range.
operator fun LongRange.contains(other: LongRange): Boolean {
    return first <= other.first && other.last <= last
}

fun LongRange.shift(amount: Long) = (first + amount)..(last + amount)

/**
 * Interleaves two start-sorted lists. When starts are equal, the range that ends sooner goes
 * first, and identical ranges take the second list's copy first. Whatever remains in either list
 * is appended unchanged.
 */
fun merge(first: List<LongRange>, second: List<LongRange>): List<LongRange> {
    val result: MutableList<LongRange> = ArrayList(first.size + second.size)
    var i = 0
    var j = 0
    while (i < first.size && j < second.size) {
        val a = first[i]
        val b = second[j]
        if (a.first < b.first || a.first == b.first && a.last < b.last) {
            result += a
            i++
        } else {
            result += b
            j++
        }
    }
    result += first.subList(i, first.size)
    result += second.subList(j, second.size)
    return result
}

fun normalize(ranges: List<LongRange>): List<LongRange> {
    // Lists of fewer than two ranges come back as the same instance, unchecked.
    if (ranges.size < 2) return ranges
    val result: MutableList<LongRange> = ArrayList(ranges.size)
    val iterator: Iterator<LongRange> = ranges.iterator()
    var current: LongRange = iterator.next()
    while (iterator.hasNext()) {
        val next: LongRange = iterator.next()
        // Because the input is sorted by start, a next range that is not contained must end after
        // current, so the extended range keeps both.
        if (next in current) {
            // current contains next, skip
        } else if (next.first <= current.last + 1) {
            // current (partially) overlaps with next, merge
            current = current.first..next.last
        } else {
            // current and next are completely separate, add current and use next as new current
            result += current
            current = next
        }
    }
    result += current
    return result
}
