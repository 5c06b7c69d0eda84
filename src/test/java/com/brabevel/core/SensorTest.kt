/*
 * Checks that positions take their heading from accelerometer and magnetometer data when beacon
 * ranging produces them. Shadow sensors are added before Pointr runs. One event from each sensor
 * then fixes the phone's orientation. A beacon is pushed into the beacon library's ranged-beacons
 * live data for the SDK's region, and the position it yields must have the expected building and
 * heading.
 */
package com.brabevel.core

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.positioning.model.CalculatedPosition
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SensorTest : SiteTestBase() {

    @Test
    fun inertialDataGivesTheHeadingOfThePositions() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Both sensors are added to the shadow sensor manager before runningPointr.
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        sensors.addSensor(accelerometer)
        sensors.addSensor(compass)
        val pointr = runningPointr()
        loadedHarbour(pointr)
        val positions = LinkedBlockingQueue<CalculatedPosition>()
        pointr.positioningManager!!.addListener(object : PositioningManager.Listener {
            override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
                positions.add(calculatedPosition)
            }
        })
        // Idling runs any work queued on the main looper before sensor events are sent.
        shadowOf(Looper.getMainLooper()).idle()

        // The phone lies flat, its top to the east: the magnetic north is to its left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.81f)).build())
        // Only x and z carry field. An x of -30 puts the horizontal part of the field on the
        // phone's left side, while the z of -40 is vertical and does not bear on the heading.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, floatArrayOf(-30f, 0f, -40f)).build())
        // The RSSI of -62 is close to the transmit power of -59, so the beacon reads as near.
        val beacon = Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("100").setId3("1")
            .setRssi(-62).setTxPower(-59).build()
        // The view model is looked up by region, so this is the live data for a region with this
        // name and no identifiers.
        val ranged = BeaconManager.getInstanceForApplication(app).getRegionViewModel(Region("all-pointr-beacons", null, null, null)).rangedBeacons
        ranged.value = listOf(beacon)

        // Null from a five-second timeout fails here through !!.
        val position = positions.poll(5, TimeUnit.SECONDS)!!
        // The beacon library is one for the JVM: later tests must not range this beacon.
        ranged.value = emptyList()
        // The ranged beacon places the position in the north hall.
        assertEquals("bld-north", position.buildingIdentifier)
        // π/2 radians is east, with bearings measured clockwise from north.
        assertEquals(Math.PI / 2, position.heading, 1e-6)
    }
}
