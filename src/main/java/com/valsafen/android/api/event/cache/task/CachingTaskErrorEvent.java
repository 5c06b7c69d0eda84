package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTaskError;

/**
 * A caching task met an error.
 */
public interface CachingTaskErrorEvent extends CachingTaskEvent<CachingTaskErrorEvent> {
    CachingTaskError getError();
}
