package com.valsafen.android.api.cache

/**
 * Whether the cache is ready for use.
 */
enum class CacheStatus {
    UNINITIALISED,
    INITIALISED,
}
