/*
 * Holds the single cache event type, which @JvmField exposes to Java as a static field.
 */
package com.valsafen.android.api.event.cache

import com.valsafen.android.api.event.EventType

/**
 * The types of [CacheEvent].
 */
object CacheEventTypes {
    @JvmField val CACHE_STATE_CHANGE: EventType<CacheStateChangeEvent> = EventType { "cache_state_change" }
}
