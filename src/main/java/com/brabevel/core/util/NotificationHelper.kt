/*
 * Registers one low-importance notification channel whose name is its id. It does nothing below
 * Android O or when no notification manager is available.
 */
package com.brabevel.core.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates the notification channel of the SDK's foreground service notification.
 */
object NotificationHelper {

    @JvmStatic
    fun createNotificationChannel(context: Context, channelId: String) {
        // Notification channels exist only from API 26, so earlier versions skip creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        // Low importance lets the channel's notifications show without sound.
        val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)
    }
}
