package com.valsafen.android.internal.cachingtask

import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.event.cache.task.CachingTaskErrorEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CachingTaskErrorEventImpl(date: Date, private val error: CachingTaskError) :
    EventImpl<CachingTaskErrorEvent>(CachingTaskEventTypes.CACHING_TASK_ERROR, date), CachingTaskErrorEvent {
    override fun getError(): CachingTaskError = error
}
