package com.valsafen.android.api.event.cache.task;

/**
 * The status of a caching task changed.
 */
public interface CachingTaskStateChangeEvent extends CachingTaskEvent<CachingTaskStateChangeEvent> {
}
