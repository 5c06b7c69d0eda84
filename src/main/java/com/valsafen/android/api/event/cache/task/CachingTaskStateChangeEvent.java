package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTaskStatus;

/**
 * The status of a caching task changed.
 */
public interface CachingTaskStateChangeEvent extends CachingTaskEvent<CachingTaskStateChangeEvent> {
    CachingTaskStatus getStatus();
}
