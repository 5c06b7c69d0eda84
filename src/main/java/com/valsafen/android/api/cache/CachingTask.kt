/*
 * Declares a task that caches one source: its id, parameters, status and error, how much is cached
 * in seconds, percentage and bytes, its notification ids, its licence, and start, pause and remove
 * controls.
 */
package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.cache.task.CachingTaskEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges

/**
 * A task that caches one source: its progress, status and licence.
 */
interface CachingTask : EventDispatcher<CachingTaskEvent<*>> {
    val id: String
    val source: SourceDescription
    val parameters: CachingParameters
    val status: CachingTaskStatus
    val error: CachingTaskError?
    val duration: Double
    val cached: TimeRanges
    val secondsCached: Double
    val percentageCached: Double
    val bytes: Long
    val bytesCached: Long
    val statusNotificationId: Int?
    val progressNotificationId: Int?

    fun license(): CachingTaskLicense

    fun start()

    fun pause()

    fun remove()
}
