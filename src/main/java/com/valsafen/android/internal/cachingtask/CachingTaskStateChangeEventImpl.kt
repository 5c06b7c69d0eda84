package com.valsafen.android.internal.cachingtask

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CachingTaskStateChangeEventImpl(date: Date, private val status: CachingTaskStatus) :
    EventImpl<CachingTaskStateChangeEvent>(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, date), CachingTaskStateChangeEvent {
    override fun getStatus(): CachingTaskStatus = status
}
