package com.valsafen.android.internal.cachenotify

import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.valsafen.android.R
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.internal.cache.notifications.CacheNotifier
import com.valsafen.android.internal.cache.notifications.TheoNotificationManager
import kotlin.math.roundToInt

/**
 * Custom notification manager for download related notifications.
 *
 * @param context the app context, to get resources from
 * @param notificationBuilder interface used to customize notifications
 */
class DownloadNotifier(
    private val context: Context,
    private val notificationBuilder: CacheNotificationsBuilder,
    private val sharedPref: SharedPreferences = context.getSharedPreferences(
        context.resources.getString(R.string.cache_pref_key), Context.MODE_PRIVATE
    ),
    private val notificationManager: TheoNotificationManager = ChannelNotificationManager(
        context,
        notificationBuilder
    )
) : CacheNotifier {
    companion object {
        /**
         * Used to generate unique [Notification] identifiers.
         */
        private const val NEXT_NOTIFICATION_ID_KEY = "nextNotificationId"

        /**
         * When requesting a unique notification identifier for the first time, [NEXT_NOTIFICATION_ID_KEY]
         * will not exist yet in [SharedPreferences]. It will be initialized with this value.
         */
        private const val NOTIFICATION_ID_INITIALIZER = 555

        /**
         * Used to store the timestamp when the progress notification was created. This timestamp
         * remains constant over the life of the notification.
         */
        private const val PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX = "progressNotificationTimestamp"
    }

    /**
     * Exactly one statusNotificationId must be set on the task for any status other than LOADING;
     * a null id throws at the `!!`.
     */
    override fun onTaskStatusChange(task: CachingTask) {
        when (task.status) {
            // Progress is reported through onProgress, so a loading status posts nothing here.
            CachingTaskStatus.LOADING -> {
                // No notification is shown for the loading state
                return
            }
            else -> {
                // ERROR gets the error icon. Every other non-loading status, including IDLE and
                // EVICTED, gets the done icon.
                val builder = NotificationCompat.Builder(context, ChannelNotificationManager.NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(
                        if (task.status == CachingTaskStatus.ERROR) {
                            R.drawable.ic_stat_error
                        } else {
                            R.drawable.ic_stat_cloud_done
                        }
                    )
                    .setContentTitle(getStatusTitle(task))
                    .setOngoing(false)

                // If the customization hook returns null, no status notification is posted.
                notificationBuilder.createStatusNotificationBuilder(task, builder)?.let {
                    notificationManager.notify(task.statusNotificationId!!, it.build())
                }
            }
        }
    }

    /**
     * Nothing is posted when createProgressNotification returns null. The task's
     * progressNotificationId must be non-null.
     */
    override fun onProgress(task: CachingTask) {
        createProgressNotification(task)?.let {
            notificationManager.notify(task.progressNotificationId!!, it)
        }
    }

    /**
     * Removing the stored start time makes the next progress notification for this id record a new
     * timestamp.
     */
    override fun clearProgressNotification(task: CachingTask) {
        notificationManager.cancel(task.progressNotificationId!!)
        sharedPref.edit {
            remove(PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId)
        }
    }

    override fun clearStatusNotification(task: CachingTask) {
        notificationManager.cancel(task.statusNotificationId!!)
        sharedPref.edit {
            remove(PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.statusNotificationId)
        }
    }

    /**
     * Create a progress [Notification] for a given [CachingTask]. The start timestamp stored for the
     * task is reused; if none is stored yet, the current time is stored and used.
     *
     * @param task the download task for which to generate a progress notification
     * @return the progress [Notification], or null if no builder was returned
     */
    override fun createProgressNotification(task: CachingTask): Notification? {
        // percentageCached is scaled by 100 and rounded, so 0.456 gives 46, matching the progress
        // maximum of 100 below.
        val progressPercentage = (task.percentageCached * 100).roundToInt()
        // -1 means no start time is stored for this id.
        var startTime = sharedPref.getLong(PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId, -1)
        if (startTime < 0) {
            // Storing the first time keeps setWhen constant across repeated progress updates, so
            // the shown time does not change on every update.
            startTime = System.currentTimeMillis()
            sharedPref.edit {
                putLong(PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId, startTime)
            }
        }
        val builder = NotificationCompat
            .Builder(context, ChannelNotificationManager.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_cloud_download)
            .setContentTitle(context.getString(R.string.theo_download_progress_title))
            .setContentText(context.getString(R.string.theo_download_status_percentage, progressPercentage))
            .setProgress(100, progressPercentage, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setWhen(startTime)

        // The hook receives the prefilled builder and may replace it or return null to suppress
        // the notification.
        notificationBuilder.createProgressNotificationBuilder(task, builder)?.let {
            return it.build()
        }

        return null
    }

    /**
     * Generate the next unique [Notification] identifier.
     */
    @Synchronized
    override fun generateNotificationId(): Int {
        val nextId = sharedPref.getInt(NEXT_NOTIFICATION_ID_KEY, NOTIFICATION_ID_INITIALIZER)
        sharedPref.edit {
            putInt(NEXT_NOTIFICATION_ID_KEY, nextId + 1)
        }
        return nextId
    }

    /**
     * Statuses without a specific title fall back to the default title.
     */
    fun getStatusTitle(task: CachingTask): String {
        return when (task.status) {
            CachingTaskStatus.ERROR -> {
                context.getString(R.string.theo_download_failed_status_title)
            }
            CachingTaskStatus.DONE -> {
                context.getString(R.string.theo_download_finished_status_title)
            }
            CachingTaskStatus.IDLE -> {
                context.getString(R.string.theo_download_paused_status_title)
            }
            CachingTaskStatus.EVICTED -> {
                context.getString(R.string.theo_download_stopped_status_title)
            }
            else -> {
                context.getString(R.string.theo_download_default_status_title)
            }
        }
    }
}
