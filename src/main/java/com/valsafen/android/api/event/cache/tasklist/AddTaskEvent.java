package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.cache.CachingTask;

/**
 * A caching task was added to the list.
 */
public interface AddTaskEvent extends CachingTaskListEvent<AddTaskEvent> {
    CachingTask getTask();
}
