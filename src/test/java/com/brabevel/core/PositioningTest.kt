/*
 * Checks both ways a position reaches PositioningManager listeners: a position fed directly, and a
 * GPS fix pushed through the Play services location stub. Location permissions are granted before
 * the core runs. The harbour content is loaded, and a listener queues positions and level changes.
 * The GPS half needs a strict order: idle the main looper, wait on the data manager, and drain
 * Play services calls. Only then is the single registered update request found and sent a location
 * result.
 */
package com.brabevel.core

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Looper
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedPosition
import com.google.android.gms.location.LocationResult
import host.location.PlayServicesLocationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PositioningTest : SiteTestBase() {

    @Test
    fun fedAndGpsPositionsReachListenersAndCurrentPosition() {
        // Fine, coarse and background location are all granted before runningPointr starts the
        // core.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val positions = LinkedBlockingQueue<CalculatedPosition>()
        val levels = LinkedBlockingQueue<Level>()
        val positioning = pointr.positioningManager!!
        positioning.addListener(object : PositioningManager.Listener {
            override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
                positions.add(calculatedPosition)
            }
            override fun onPositioningManagerDetectedPositionLevelChange(level: Level) {
                levels.add(level)
            }
        })

        val south = pointr.siteManager!!.getBuilding(site.identifier, "bld-south")!!
        val carPark = south.levels.first { it.index == -1 }
        positioning.feedExternalCalculatedPosition(
            CalculatedPosition(51.49998, -0.09948, site, south, carPark, CalculatedPosition.PositionType.INDOOR, 3.0))
        // The fed position comes back with its coordinates and type unchanged.
        val fed = positions.poll(5, TimeUnit.SECONDS)!!
        assertEquals(51.49998, fed.lat, 1e-9)
        assertEquals(CalculatedPosition.PositionType.INDOOR, fed.type)
        // Feeding a position on the car park level also reports a level change with index -1.
        assertEquals(-1, levels.poll(5, TimeUnit.SECONDS)!!.index)
        assertEquals(-0.09948, positioning.currentCalculatedPosition!!.lon, 1e-9)

        // A GPS fix from the location service reaches the core through GpsTracker, once the SDK has
        // followed the app's lifecycle state (each change restarts GPS tracking on the core's thread)
        // and its requests have reached the location service.
        shadowOf(Looper.getMainLooper()).idle()
        pointr.dataManager!!.waitUntilDone()
        finishPlayServicesCalls()
        // single fails if no update request was registered, or more than one. The key of that
        // request is the PendingIntent through which updates arrive.
        val request = PlayServicesLocationService.get().locationUpdates.keys.single()
        val fix = Location("fused").apply { latitude = 51.50050; longitude = -0.09990; accuracy = 8f; time = 1_700_000_000_000 }
        // Sends the fix in the intent extra from which LocationResult is read, the same way the
        // fused provider delivers updates.
        request.send(context, 0, Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix))))
        // Idling the main looper delivers the sent intent before the position is polled.
        shadowOf(Looper.getMainLooper()).idle()
        val gps = positions.poll(5, TimeUnit.SECONDS)!!
        assertEquals(CalculatedPosition.PositionType.OUTDOOR, gps.type)
        assertEquals(51.50050, gps.lat, 1e-9)
        // The fix's own 8 m accuracy is carried into the outdoor position.
        assertEquals(8.0, gps.accuracy, 1e-6)
        // The outdoor fix is still tied to the harbour site's identifier.
        assertEquals("5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17", positioning.currentCalculatedPosition!!.siteIdentifier)
    }
}
