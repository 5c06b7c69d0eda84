package com.valsafen.android.api.event.cache.tasklist;

/**
 * A caching task was added to the list.
 */
public interface AddTaskEvent extends CachingTaskListEvent<AddTaskEvent> {
}
