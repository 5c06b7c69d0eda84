package com.valsafen.android.internal.cache

import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskList
import com.valsafen.android.api.event.cache.CacheEvent
import com.valsafen.android.internal.cache.media3.CacheSingletons
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.internal.cachecontrol.CachingTaskListImpl
import com.valsafen.android.internal.cachecontrol.SourceCacherRegistry
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.event.EventDispatcherImpl
import java.util.UUID
import kotlinx.coroutines.runBlocking

/**
 * The media cache of the application and its caching tasks. Its storage is opened when the cache
 * is first asked for.
 */
internal class CacheImpl(private val context: Context) : EventDispatcherImpl<CacheEvent<*>>(), Cache, CachingTaskImpl.Listener {
    private val taskList = CachingTaskListImpl<CachingTaskImpl>()
    private val network = DefaultNetwork()
    private val sourceCacherRegistry = SourceCacherRegistry()
    private val storage = AppContextHelper.getSingleTon().persistentStorage.cachingTasks

    override var status: CacheStatus = CacheStatus.UNINITIALISED
        private set

    override val tasks: CachingTaskList
        get() = taskList

    override var notificationBuilder: CacheNotificationsBuilder = object : CacheNotificationsBuilder {}

    init {
        CacheSingletons.getCache(context)
        // The tasks of earlier runs come back from the persistent storage.
        runBlocking { storage.getAll() }.forEach { addTask(it.id, it.sourceDescription, it.parameters, it.progress) }
        status = CacheStatus.INITIALISED
    }

    override fun createTask(source: SourceDescription, parameters: CachingParameters): CachingTask {
        val id = UUID.randomUUID().toString()
        val progress = CachingTaskProgressImpl()
        storage.add(CachingTaskEntry(id, id, source, parameters, progress))
        return addTask(id, source, parameters, progress)
    }

    private fun addTask(id: String, source: SourceDescription, parameters: CachingParameters, progress: CachingTaskProgressImpl) =
        CachingTaskImpl(id, source, parameters, progress, context.applicationContext, network, HttpClientBridge(network), sourceCacherRegistry)
            .also { it.setListener(this); taskList.add(it) }

    override fun onUpdateTask(cachingTask: CachingTaskImpl, cachingTaskEntry: CachingTaskEntry) {
        storage.add(cachingTaskEntry)
    }

    override fun onRemoveTask(cachingTask: CachingTaskImpl) {
        storage.removeEntryWithKey(cachingTask.id)
        taskList.remove(cachingTask)
    }
}
