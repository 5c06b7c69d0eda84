/*
 * Registers a download notification channel once, when the object is constructed, and then passes
 * notify and cancel calls by id to the platform notification manager. The channel starts with
 * default importance and a localized name and description. The CacheNotificationsBuilder can
 * customize the preset channel builder, or return null to skip registering the channel.
 */
package com.valsafen.android.internal.cachenotify

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.valsafen.android.R
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.internal.cache.notifications.TheoNotificationManager

internal class ChannelNotificationManager(
    context: Context,
    notificationBuilder: CacheNotificationsBuilder
) : TheoNotificationManager {
    companion object {
        /**
         * [NotificationChannel] ID.
         */
        const val NOTIFICATION_CHANNEL_ID = "valsafen_mediadownloader"
    }


    private val defaultImportance = NotificationManagerCompat.IMPORTANCE_DEFAULT
    private var notificationManagerCompat: NotificationManagerCompat

    init {
        val notificationManager = NotificationManagerCompat.from(context)
        NotificationChannelCompat.Builder(
            NOTIFICATION_CHANNEL_ID,
            defaultImportance
        ).apply {
            setName(context.getString(R.string.theo_cache_notifications_channel_name))
            setDescription(context.getString(R.string.theo_cache_notifications_channel_description))
            // A null result from the customizer skips channel creation, but the manager is still
            // kept for notify and cancel.
            notificationBuilder.createNotificationChannel(this)?.build()?.let {
                notificationManager.createNotificationChannel(it)
            }
        }
        this.notificationManagerCompat = notificationManager
    }

    /**
     * The lint warning about a missing notification permission is suppressed, and this method does
     * no permission check of its own.
     */
    @SuppressLint("MissingPermission")
    override fun notify(id: Int, notification: Notification) {
        notificationManagerCompat.notify(id, notification)
    }

    override fun cancel(id: Int) {
        notificationManagerCompat.cancel(id)
    }
}
