package com.valsafen.android.internal.cachetasklist

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.event.cache.tasklist.AddTaskEvent
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CachingTaskAddedEvent(date: Date, private val task: CachingTask) :
    EventImpl<AddTaskEvent>(CachingTaskListEventTypes.ADD_TASK, date), AddTaskEvent {
    override fun getTask(): CachingTask = task
}
