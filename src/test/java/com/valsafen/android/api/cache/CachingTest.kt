package com.valsafen.android.api.cache

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.app.NotificationCompat
import com.valsafen.android.api.PlayerTestBase
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.internal.cache.CacheImpl
import com.valsafen.android.internal.cache.CacheService
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The cache of ValsaFenGlobal caches a web source through its service; the task persists and is removed. */
@RunWith(RobolectricTestRunner::class)
class CachingTest : PlayerTestBase() {

    private var service: CacheService? = null

    /** Runs the caching service, one instance as on a device, for the command that the task sent; returns its foreground notification. */
    private fun runService() = shadowOf(activity.application).nextStartedService.let { intent: Intent ->
        val running = service ?: Robolectric.buildService(CacheService::class.java, intent).create().get().also { service = it }
        running.onStartCommand(intent, 0, 1)
        shadowOf(running).lastForegroundNotification
    }

    @Test
    fun dashSourceIsCachedPersistsAndIsRemoved() {
        val cache = ValsaFenGlobal.getSharedInstance(activity).cache
        // The device's network is validated, as media3's download requirements ask.
        val connectivity = activity.application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        cache.notificationBuilder = object : CacheNotificationsBuilder {
            override fun createProgressNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder) =
                builder.setContentTitle("Caching ${task.id}")
        }
        val task = cache.createTask(source(web("manifest.mpd")), CachingParameters("100%", Date(System.currentTimeMillis() + 86400000)))
        val states = mutableListOf<CachingTaskStatus>()
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE) { states.add(it.status) }
        val progress = mutableListOf<Double>()
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS) { progress.add(task.percentageCached) }
        val errors = mutableListOf<ErrorCode>()
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_ERROR) { errors.add(it.error.errorCode) }

        // Android 14's data-sync permission is missing: the task ends in error without a service.
        task.start()
        settle(2000) { errors.isNotEmpty() }
        assertEquals(listOf(ErrorCode.CACHE_SOURCE_ERROR), errors)
        assertEquals(CachingTaskStatus.ERROR, task.status)

        (activity.application as Application).let { shadowOf(it).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) }
        task.start()
        val notification = runService()
        assertEquals("Caching ${task.id}", notification.extras.getString("android.title"))
        settle(20000) { task.status == CachingTaskStatus.DONE }
        assertEquals(listOf(CachingTaskStatus.LOADING, CachingTaskStatus.DONE), states.takeLast(2))
        assertEquals(1.0, progress.last(), 0.0)
        // The segments are stored, not the manifest alone.
        assertTrue(task.bytesCached > File(media, "manifest.mpd").length())

        // A new cache instance reads the task back from the persistent storage.
        lateinit var again: Cache
        assertTrue(settle { CacheImpl(activity).also { again = it }.tasks.getTaskById(task.id)?.status == CachingTaskStatus.DONE })
        assertEquals(1, again.tasks.length())

        // With the server stopped, the cached source plays, and a task of an uncached source loads until paused.
        val paused = cache.createTask(source(web("clip.mp4")), CachingParameters("100%", Date(System.currentTimeMillis() + 86400000)))
        server.close()
        val errors2 = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true
        player.source = source(web("manifest.mpd"))
        assertTrue(settle(20000) { player.currentTime > 1.0 || errors2.isNotEmpty() })
        assertEquals(emptyList<ErrorCode>(), errors2.map { it.errorObject.code })

        // Two such tasks load at once: the service stays in the foreground until both are paused.
        val other = cache.createTask(source(web("other.mp4")), CachingParameters("100%", Date(System.currentTimeMillis() + 86400000)))
        paused.start()
        runService()
        other.start()
        runService()
        assertTrue(settle { paused.status == CachingTaskStatus.LOADING && other.status == CachingTaskStatus.LOADING })
        paused.pause()
        runService()
        assertTrue(settle { paused.status == CachingTaskStatus.IDLE })
        assertFalse(shadowOf(service!!).isForegroundStopped)
        other.pause()
        runService()
        assertTrue(settle { other.status == CachingTaskStatus.IDLE })
        assertTrue(shadowOf(service!!).isForegroundStopped)
        assertEquals(0L, paused.bytesCached)
        paused.remove()
        other.remove()

        task.remove()
        assertEquals(0, cache.tasks.length())
        assertTrue(settle { CacheImpl(activity).tasks.length() == 0 })
    }
}
