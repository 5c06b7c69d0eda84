package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.cache.CacheEvent
import com.valsafen.android.api.source.SourceDescription

/**
 * The cache of media for offline playback: its status and caching tasks.
 */
interface Cache : EventDispatcher<CacheEvent<*>> {
    val status: CacheStatus
    val tasks: CachingTaskList
    var notificationBuilder: CacheNotificationsBuilder

    fun createTask(source: SourceDescription, parameters: CachingParameters): CachingTask
}
