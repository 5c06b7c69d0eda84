package com.valsafen.android.api.event.cache;

import com.valsafen.android.api.cache.CacheStatus;

/**
 * The status of the cache changed.
 */
public interface CacheStateChangeEvent extends CacheEvent<CacheStateChangeEvent> {
    CacheStatus getStatus();
}
