package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.cache.CachingTask;

/**
 * A caching task was removed from the list.
 */
public interface RemoveTaskEvent extends CachingTaskListEvent<RemoveTaskEvent> {
    CachingTask getTask();
}
