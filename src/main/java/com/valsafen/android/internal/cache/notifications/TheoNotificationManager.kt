package com.valsafen.android.internal.cache.notifications

import android.app.Notification

/**
 * Posts and removes notifications by id.
 */
interface TheoNotificationManager {
    fun notify(id: Int, notification: Notification)

    fun cancel(id: Int)
}
