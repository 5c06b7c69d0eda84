package com.valsafen.android.internal.cachingtask

import com.valsafen.android.internal.cache.CachingTaskProgressImpl
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CachingTaskProgressEventImpl(date: Date, private val progress: CachingTaskProgressImpl) :
    EventImpl<CachingTaskProgressEvent>(CachingTaskEventTypes.CACHING_TASK_PROGRESS, date), CachingTaskProgressEvent {
    fun getProgress(): CachingTaskProgressImpl = progress
}
