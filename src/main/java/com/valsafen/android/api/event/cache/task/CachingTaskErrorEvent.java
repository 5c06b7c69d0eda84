package com.valsafen.android.api.event.cache.task;

/**
 * A caching task met an error.
 */
public interface CachingTaskErrorEvent extends CachingTaskEvent<CachingTaskErrorEvent> {
}
