package com.valsafen.android.internal.cache

import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTaskList
import com.valsafen.android.api.event.cache.CacheEvent
import com.valsafen.android.internal.cache.media3.CacheSingletons
import com.valsafen.android.internal.cachecontrol.CachingTaskListImpl
import com.valsafen.android.internal.event.EventDispatcherImpl2

/**
 * The media cache of the application and its caching tasks. Its storage is opened when the cache
 * is first asked for.
 */
internal class CacheImpl(context: Context) : EventDispatcherImpl2<CacheEvent<*>>(), Cache {
    private val taskList = CachingTaskListImpl<CachingTaskImpl>()

    override var status: CacheStatus = CacheStatus.UNINITIALISED
        private set

    override val tasks: CachingTaskList
        get() = taskList

    override var notificationBuilder: CacheNotificationsBuilder = object : CacheNotificationsBuilder {}

    init {
        CacheSingletons.getCache(context)
        status = CacheStatus.INITIALISED
    }
}
