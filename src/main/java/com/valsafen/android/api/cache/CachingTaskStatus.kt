package com.valsafen.android.api.cache

/**
 * Where a caching task stands.
 */
enum class CachingTaskStatus {
    IDLE, LOADING, DONE, ERROR, EVICTED
}
