package com.valsafen.android.api.cache

/**
 * The caching tasks of the cache.
 */
interface CachingTaskList : Iterable<CachingTask> {
    fun getItem(i: Int): CachingTask

    fun length(): Int

    fun getTaskById(id: String): CachingTask?
}
