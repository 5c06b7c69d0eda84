/*
 * Robolectric tests check that a beacon seen by the altbeacon scanner becomes an indoor position,
 * and that the beacon manager groups the site's beacons by building and level. A scan result is
 * simulated by setting the ranged-beacons LiveData of altbeacon's per-process BeaconManager for
 * the SDK's region, without starting a real scan. Because that LiveData outlives each test, it is
 * reset after every test. runningPointr, loadedHarbour and the harbour fixture come from
 * SiteTestBase.
 */
package com.brabevel.core

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.CalculatedPosition
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BeaconTest : SiteTestBase() {

    /** The beacons ranged in the SDK's region, which altbeacon keeps in its one BeaconManager for the whole process. */
    private fun ranged() = BeaconManager.getInstanceForApplication(context)
        .getRegionViewModel(Region("all-pointr-beacons", null, null, null)).rangedBeacons

    /** The scanner's next cycle sees no beacon, so a later test's Pointr is not handed this one. */
    @After
    fun rangeNoBeacon() {
        ranged().value = emptyList()
    }

    @Test
    fun rangedBeaconsReachThePositionDataSupplier() {
        val app = RuntimeEnvironment.getApplication()
        // The permissions and an enabled adapter are set before runningPointr(), so they are
        // already in place when the SDK starts.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val positions = LinkedBlockingQueue<CalculatedPosition>()
        // The listener is added before any beacon is ranged. The blocking queue passes positions
        // from whichever thread the manager reports on, and poll below waits for them.
        pointr.positioningManager!!.addListener(object : PositioningManager.Listener {
            override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
                positions.add(calculatedPosition)
            }
        })
        // Runs the tasks queued on the main looper so far, so the SDK's setup posted there has run
        // before the beacon appears.
        shadowOf(Looper.getMainLooper()).idle()

        // The scanner ranges the south hall's beacon in the region the SDK ranges.
        val beacon = Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("100").setId3("2")
            .setRssi(-62).setTxPower(-59).build()
        ranged().value = listOf(beacon)

        // Waits up to 5 seconds. If no position arrives, poll returns null and the !! fails the
        // test.
        val position = positions.poll(5, TimeUnit.SECONDS)!!
        assertEquals(CalculatedPosition.PositionType.INDOOR, position.type)
        // The 1e-9 tolerance requires the latitude to equal the fixture's expected value, not
        // merely lie near it.
        assertEquals(51.50003, position.lat, 1e-9)
        assertEquals("bld-south", position.buildingIdentifier)
        assertEquals(0, position.levelIndex)
        // Besides the listener, the manager's currentCalculatedPosition must hold the new
        // position, tagged with the loaded site.
        assertEquals(site.identifier, pointr.positioningManager!!.currentCalculatedPosition!!.siteIdentifier)
    }

    @Test
    fun beaconsBySiteBuildingAndLevelAndTheirUuids() {
        val pointr = runningPointr()
        val beaconManager = pointr.beaconManager!!
        // The listener is registered before the site loads, so the beacons-changed event that
        // loading sends is not missed.
        val changed = LinkedBlockingQueue<Site>()
        beaconManager.addListener(object : com.brabevel.core.beacon.BeaconManager.Listener {
            override fun onBeaconManagerChangedUuids() {}
            override fun onBeaconManagerChangedBeacons(site: Site) {
                changed.add(site)
            }
        })
        val site = loadedHarbour(pointr)
        assertEquals(site, changed.poll(5, TimeUnit.SECONDS))
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!

        // Passing null for building and level returns every beacon of the site, here 3. Naming the
        // north building narrows the result to the two whose majors are 100 and 7.
        assertEquals(3, beaconManager.getBeacons(site, null, null).size)
        assertEquals(setOf(100, 7), beaconManager.getBeacons(site, north, null).values.map { it.major }.toSet())
        // Adding level index 1 leaves exactly one beacon; single() fails the test if there are
        // none or several.
        val upstairs = beaconManager.getBeacons(site, north, north.levels.first { it.index == 1 }).values.single()
        // A disabled beacon is still returned by getBeacons, with isEnabled false.
        assertEquals(listOf(7, 1, false), listOf(upstairs.major, upstairs.minor, upstairs.isEnabled))
        assertEquals("0ad4e2b7-5c3e-4f8a-9d21-6b7c8e9f0a1b", upstairs.uuid)

        val uuids = listOf("f7826da6-4fa2-4e98-8024-bc5b71e0893e", "0ad4e2b7-5c3e-4f8a-9d21-6b7c8e9f0a1b")
        // The three beacons share two UUIDs, and the list is compared in order, so each UUID
        // appears once in this order.
        assertEquals(uuids, beaconManager.getBeaconUUIDs())
        val async = LinkedBlockingQueue<List<String>>()
        // The callback form must deliver the same list as the synchronous call.
        beaconManager.getBeaconUUIDs { async.add(it) }
        assertEquals(uuids, async.poll(5, TimeUnit.SECONDS))
    }
}
