package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.event.Event;

/**
 * An event of the list of caching tasks.
 */
public interface CachingTaskListEvent<E extends CachingTaskListEvent<E>> extends Event<E> {
}
