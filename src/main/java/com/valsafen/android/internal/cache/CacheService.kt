package com.valsafen.android.internal.cache

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.valsafen.android.internal.cachecontrol.CachingService

/**
 * The foreground service that runs caching tasks while the app is in the background; the work is
 * done by [CachingService]. Tasks are started and paused through intents naming the task.
 */
class CacheService : Service() {
    private lateinit var caching: CachingService

    override fun onCreate() {
        super.onCreate()
        caching = CachingService(this, this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = caching.onStartCommand(intent)

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private fun commandIntent(context: Context, taskId: String, command: String): Intent =
            Intent(context, CacheService::class.java)
                .putExtra("taskId", taskId)
                .putExtra("cacheCommand", command)

        @JvmStatic
        fun startCaching(context: Context, taskId: String) {
            ContextCompat.startForegroundService(context, commandIntent(context, taskId, "start"))
        }

        @JvmStatic
        fun pauseCaching(context: Context, taskId: String) {
            context.startService(commandIntent(context, taskId, "pause"))
        }
    }
}
