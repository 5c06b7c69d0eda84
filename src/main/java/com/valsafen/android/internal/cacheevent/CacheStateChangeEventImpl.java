/*
 * Immutable cache state change event whose type is always CACHE_STATE_CHANGE, carrying the
 * timestamp and the cache status given at construction.
 */
package com.valsafen.android.internal.cacheevent;

import com.valsafen.android.api.cache.CacheStatus;
import com.valsafen.android.api.event.cache.CacheEventTypes;
import com.valsafen.android.api.event.cache.CacheStateChangeEvent;

import java.util.Date;

public class CacheStateChangeEventImpl extends BaseCacheEvent<CacheStateChangeEvent> implements CacheStateChangeEvent {
    private final CacheStatus status;

    public CacheStateChangeEventImpl(Date timestamp, CacheStatus status) {
        super(CacheEventTypes.CACHE_STATE_CHANGE, timestamp);
        this.status = status;
    }

    @Override
    public CacheStatus getStatus() {
        return status;
    }
}
