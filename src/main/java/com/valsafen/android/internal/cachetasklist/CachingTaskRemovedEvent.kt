package com.valsafen.android.internal.cachetasklist

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.event.cache.tasklist.RemoveTaskEvent
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CachingTaskRemovedEvent(date: Date, private val task: CachingTask) :
    EventImpl<RemoveTaskEvent>(CachingTaskListEventTypes.REMOVE_TASK, date), RemoveTaskEvent {
    override fun getTask(): CachingTask = task
}
