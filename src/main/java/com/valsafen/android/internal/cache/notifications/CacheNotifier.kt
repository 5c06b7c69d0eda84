package com.valsafen.android.internal.cache.notifications

import android.app.Notification
import com.valsafen.android.api.cache.CachingTask

/**
 * Shows the notifications of caching tasks: their status and their progress.
 */
interface CacheNotifier {
    fun onTaskStatusChange(task: CachingTask)

    fun onProgress(task: CachingTask)

    fun clearProgressNotification(task: CachingTask)

    fun clearStatusNotification(task: CachingTask)

    fun createProgressNotification(task: CachingTask): Notification?

    fun generateNotificationId(): Int
}
