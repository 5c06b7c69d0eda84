/*
 * Holds caching tasks in insertion order alongside an index by id, and announces each addition or
 * removal as an event to registered listeners. Both collections change together in add and remove,
 * so lookup by position and by id stay consistent, and readers only get read-only views.
 */
package com.valsafen.android.internal.cachecontrol

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskList
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent
import com.valsafen.android.internal.cachetasklist.CachingTaskAddedEvent
import com.valsafen.android.internal.cachetasklist.CachingTaskRemovedEvent
import com.valsafen.android.internal.event.EventDispatcherImpl
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap

class CachingTaskListImpl<T : CachingTask> : EventDispatcherImpl<CachingTaskListEvent<*>?>(), CachingTaskList {
    private val tasks: MutableList<T>

    private val taskById: MutableMap<String, T>

    init {
        tasks = ArrayList()
        taskById = LinkedHashMap()
    }

    override fun getItem(i: Int): T {
        return tasks[i]
    }

    override fun length(): Int {
        return tasks.size
    }

    override fun iterator(): MutableIterator<T> {
        return Collections.unmodifiableList(tasks).iterator()
    }

    override fun getTaskById(id: String): T? {
        return taskById[id]
    }

    fun add(cachingTask: T) {
        // A task whose id is already present is ignored and no event is sent.
        if (taskById.containsKey(cachingTask.id)) {
            return
        }
        tasks.add(cachingTask)
        taskById[cachingTask.id] = cachingTask
        dispatchEvent(CachingTaskAddedEvent(Date(), cachingTask))
    }

    fun remove(cachingTask: T) {
        // Removing a task that is not in the list does nothing and sends no event.
        if (tasks.remove(cachingTask)) {
            taskById.remove(cachingTask.id)
            dispatchEvent(CachingTaskRemovedEvent(Date(), cachingTask))
        }
    }

    /**
     * A read-only view that reflects later adds and removes.
     */
    fun asList(): MutableList<T> {
        return Collections.unmodifiableList(tasks)
    }
}
