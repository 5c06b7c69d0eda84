/*
 * Robolectric tests cover the foreground service lifecycle. Starting it is deferred until the
 * process lifecycle reaches the foreground. Stopping it arrives as another service start, carrying
 * a stop action. The saved "started as service" flag lets the boot receiver and the restart
 * receiver bring the SDK back as a service. Services started by the SDK are read from the shadow
 * application's queue of started intents. Tests stop their instances so nothing carries into later
 * tests.
 */
package com.brabevel.core

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.brabevel.core.management.Pointr
import com.brabevel.core.receiver.BootCompletedIntentReceiver
import com.brabevel.core.receiver.PointrServiceRestartReceiver
import com.brabevel.core.service.PointrService
import com.brabevel.core.service.PointrServiceParams
import com.mitatix.awsevents.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest : SiteTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The next start of PointrService (other services, such as the location service, aside). */
    private fun nextPointrServiceStart(): Intent {
        // The test polls for up to 5 seconds, idling the main looper each round. An intent for
        // another service is dropped and the next one is checked at once. The loop sleeps 10 ms
        // only when the queue is empty.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService
            if (intent?.component?.className == PointrService::class.java.name) return intent
            if (intent == null) Thread.sleep(10)
        }
        throw AssertionError("no service started")
    }

    /**
     * Grants location, Bluetooth scan, foreground service and notification permissions up front,
     * before each test starts the SDK.
     */
    private fun grantServicePermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun foregroundServiceStartsWithItsNotificationStopsAndIsRestoredOnBoot() {
        grantServicePermissions()
        val pointr = runningPointr()
        // The arguments are title, text, icon and the activity class. The title is checked later
        // in the notification.
        val serviceParams = PointrServiceParams("Harbour Centre", "Finding your way", android.R.drawable.ic_dialog_map, MainActivity::class.java)

        pointr.startAsForegroundService(serviceParams, false)
        // The service starts once the app is in the foreground.
        shadowOf(Looper.getMainLooper()).idle()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The START intent is only looked for after the lifecycle has moved to ON_RESUME.
        val start = nextPointrServiceStart()
        assertEquals("ACTION_POINTR_SERVICE_START", start.action)
        // A real service instance is built from the captured intent, with startId 1, so its
        // foreground notification can be inspected.
        val service = Robolectric.buildService(PointrService::class.java, start).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals("Harbour Centre", shadowOf(notification).contentTitle)

        pointr.stopForegroundService()
        val stop = nextPointrServiceStart()
        assertEquals("ACTION_POINTR_SERVICE_STOP", stop.action)
        // The stop intent is delivered by hand to the same instance, with startId 2. The service
        // must then stop itself and clear the saved flag.
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(pointr.keyValueStore.getBoolean("POINTR_STARTED_AS_SERVICE"))

        // The service mode is saved; after a restart of the app the boot broadcast starts Pointr
        // again as a service, and so does the service's restart broadcast.
        pointr.startAsForegroundService(serviceParams, false)
        // The singleton is reset, so Pointr.with creates a new instance, as after an app restart;
        // it must then read the flag saved by the second start.
        Pointr.resetPointrInstance()
        val restarted = Pointr.with(context, params())!!
        BootCompletedIntentReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Both the boot broadcast and the restart broadcast are expected to leave the new instance
        // in FAILED_VALIDATION. Each of them is expected to have sent one licence validation, so
        // the fake cloud's log holds exactly 2.
        assertEquals(Pointr.State.FAILED_VALIDATION, restarted.state)
        assertTrue(restarted.keyValueStore.getBoolean("POINTR_STARTED_AS_SERVICE"))
        restarted.stop()
        PointrServiceRestartReceiver().onReceive(app, PointrServiceRestartReceiver.getBroadcast(serviceParams))
        assertEquals(Pointr.State.FAILED_VALIDATION, restarted.state)
        assertEquals(2, cloud.requests.count { it == "POST /licence/validate" })
        // The first run's Pointr ends with its app, so that it does not go on into later tests.
        pointr.stop()
    }

    @Test
    fun serviceStartsAtOnceWhenTheAppIsAlreadyInTheForeground() {
        grantServicePermissions()
        // Here the process reaches ON_RESUME first, and the pending data work is finished before
        // the start call. The START intent must then be found with no later lifecycle event.
        val pointr = runningPointr()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        shadowOf(Looper.getMainLooper()).idle()
        pointr.dataManager!!.waitUntilDone()

        pointr.startAsForegroundService(PointrServiceParams("Harbour Centre", "Finding your way", android.R.drawable.ic_dialog_map, MainActivity::class.java), false)
        assertEquals("ACTION_POINTR_SERVICE_START", nextPointrServiceStart().action)
        pointr.stop()
    }

    @Test
    fun serviceParamsWithoutATitleAreReadBackFromStorage() {
        // With a null title, the params must survive serialize and fromJson and compare equal to
        // the original.
        val params = PointrServiceParams(null, "Finding your way", android.R.drawable.ic_dialog_map, MainActivity::class.java)
        assertEquals(params, PointrServiceParams.fromJson(params.serialize()))
    }
}
