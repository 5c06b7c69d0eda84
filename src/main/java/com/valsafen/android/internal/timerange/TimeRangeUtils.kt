/*
 * Converts API ranges to internal ones, returning internal instances unchanged and rebuilding any
 * other range as [start, end).
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRange
import com.valsafen.android.api.timerange.TimeRanges

internal fun TimeRange.toInternal(): TimeRangeImpl {
    return this as? TimeRangeImpl ?: TimeRangeImpl(start, end)
}

internal fun TimeRanges.toInternal(): TimeRangesImpl {
    return this as? TimeRangesImpl ?: TimeRangesImpl(map { it.toInternal() })
}
