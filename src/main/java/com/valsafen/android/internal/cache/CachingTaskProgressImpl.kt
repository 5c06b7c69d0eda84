package com.valsafen.android.internal.cache

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.timerange.TimeRangesImpl

/**
 * The progress of a caching task, as last copied from its source cacher.
 */
class CachingTaskProgressImpl(
    var status: CachingTaskStatus = CachingTaskStatus.IDLE,
    var duration: Double = 0.0,
    var bytes: Long = 0,
    var bytesCached: Long = 0,
    @Transient var cached: TimeRanges = TimeRangesImpl(emptyList()),
    var secondsCached: Double = 0.0,
    var percentageCached: Double = 0.0,
) : java.io.Serializable
