package com.valsafen.android.api.event.cache.task;

/**
 * The progress of a caching task changed.
 */
public interface CachingTaskProgressEvent extends CachingTaskEvent<CachingTaskProgressEvent> {
}
