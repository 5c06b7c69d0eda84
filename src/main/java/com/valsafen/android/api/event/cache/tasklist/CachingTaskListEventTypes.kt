/*
 * Defines the task list's add and remove event types, whose events carry the affected task.
 */
package com.valsafen.android.api.event.cache.tasklist

import com.valsafen.android.api.event.EventType

/**
 * The types of [CachingTaskListEvent].
 */
object CachingTaskListEventTypes {
    @JvmField val ADD_TASK: EventType<AddTaskEvent> = EventType { "addtask" }
    @JvmField val REMOVE_TASK: EventType<RemoveTaskEvent> = EventType { "removetask" }
}
