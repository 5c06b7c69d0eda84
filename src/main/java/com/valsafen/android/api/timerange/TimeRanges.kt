package com.valsafen.android.api.timerange

/**
 * An ordered list of [TimeRange]s, for example the buffered or played parts of a stream.
 */
interface TimeRanges : Iterable<TimeRange> {
    fun getStart(index: Int): Double
    fun getEnd(index: Int): Double
    fun length(): Int
}
