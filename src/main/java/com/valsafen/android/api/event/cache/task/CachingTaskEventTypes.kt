/*
 * Defines three caching task event types as static fields: progress, error (whose events carry a
 * CachingTaskError) and state change (whose events carry the new status).
 */
package com.valsafen.android.api.event.cache.task

import com.valsafen.android.api.event.EventType

/**
 * The types of [CachingTaskEvent].
 */
object CachingTaskEventTypes {
    @JvmField val CACHING_TASK_PROGRESS: EventType<CachingTaskProgressEvent> = EventType { "caching_task_progress" }
    @JvmField val CACHING_TASK_ERROR: EventType<CachingTaskErrorEvent> = EventType { "caching_task_error" }
    @JvmField val CACHING_TASK_STATE_CHANGE: EventType<CachingTaskStateChangeEvent> = EventType { "caching_task_state_change" }
}
