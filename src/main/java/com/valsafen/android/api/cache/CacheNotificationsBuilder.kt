/*
 * Defines optional hooks for customising caching notifications: each default method returns the
 * builder it was given unchanged, so an implementer overrides only the channel, progress or status
 * step it needs to alter.
 */
package com.valsafen.android.api.cache

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat

interface CacheNotificationsBuilder {
    fun createNotificationChannel(channel: NotificationChannelCompat.Builder): NotificationChannelCompat.Builder {
        return channel
    }

    fun createProgressNotificationBuilder(
        task: CachingTask,
        builder: NotificationCompat.Builder
    ): NotificationCompat.Builder {
        return builder
    }

    fun createStatusNotificationBuilder(
        task: CachingTask,
        builder: NotificationCompat.Builder
    ): NotificationCompat.Builder {
        return builder
    }
}
