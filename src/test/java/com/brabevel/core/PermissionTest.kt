/*
 * Checks that granting runtime permissions reaches the SDK's permission listeners and moves
 * positioning from not authorised to OK. Bluetooth LE and location features and an enabled adapter
 * are set up before Pointr runs, so permission is what is left unmet. Listeners push each callback
 * onto a blocking queue or a latch. After the shadow application grants the three permissions, the
 * test thread waits on each of them with a five-second timeout.
 */
package com.brabevel.core

import android.Manifest
import android.content.pm.PackageManager
import com.brabevel.core.management.BluetoothPermissionState
import com.brabevel.core.management.LocationPermissionState
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PermissionTest : SiteTestBase() {

    @Test
    fun permissionAndFeatureStatesReachListeners() {
        val app = RuntimeEnvironment.getApplication()
        // These features and the enabled adapter are in place before runningPointr, so the state
        // asserted below turns on permissions.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val pointr = runningPointr()
        val positioning = pointr.positioningManager!!
        // Feature availability, started on RUNNING, has told the core that location is denied.
        assertEquals(PositioningServiceState.PositioningServiceNotAuthorised, positioning.state)

        // The queues and the latch carry callbacks from whichever thread the SDK uses over to the
        // test thread. A poll that times out returns null, which fails the equality check instead
        // of hanging.
        val location = LinkedBlockingQueue<LocationPermissionState>()
        val bluetooth = LinkedBlockingQueue<BluetoothPermissionState>()
        val notifications = CountDownLatch(1)
        pointr.permissionManager.addListener(object : PermissionManager.Listener {
            override fun onLocationPermissionGranted(state: LocationPermissionState) {
                location.add(state)
            }
            override fun onBluetoothPermissionGranted(state: BluetoothPermissionState) {
                bluetooth.add(state)
            }
            override fun onNotificationPermissionGranted() {
                notifications.countDown()
            }
        })
        val serviceStates = LinkedBlockingQueue<PositioningServiceState>()
        positioning.addListener(object : PositioningManager.Listener {
            override fun onPositioningManagerPositioningServiceStateChangedTo(state: PositioningServiceState) {
                serviceStates.add(state)
            }
        })

        // All three permissions are granted in one call, and the callbacks are then awaited one
        // after another.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.POST_NOTIFICATIONS)

        assertEquals(LocationPermissionState.WhileInUse, location.poll(5, TimeUnit.SECONDS))
        assertEquals(BluetoothPermissionState.Granted, bluetooth.poll(5, TimeUnit.SECONDS))
        assertTrue(notifications.await(5, TimeUnit.SECONDS))
        // Positioning may report NotAuthorised again before OK, so those states are skipped. A
        // null from a timeout ends the loop and fails the assertion that follows.
        var state = serviceStates.poll(5, TimeUnit.SECONDS)
        while (state == PositioningServiceState.PositioningServiceNotAuthorised) state = serviceStates.poll(5, TimeUnit.SECONDS)
        assertEquals(PositioningServiceState.PositioningServiceOK, state)
        // The state property must agree with the last state the listener received.
        assertEquals(PositioningServiceState.PositioningServiceOK, positioning.state)
    }
}
