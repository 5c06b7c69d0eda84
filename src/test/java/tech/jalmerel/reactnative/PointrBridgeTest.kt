package tech.jalmerel.reactnative

import android.Manifest
import android.os.Looper
import android.view.View
import com.brabevel.core.management.Pointr
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.brabevel.ui.R
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.mitatix.awsevents.MainActivity
import com.mitatix.awsevents.MainApplication
import host.pointr.PointrCloud
import host.react.JsHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The bridge as the app registers it (PointrModule in AwsEventsPackage), called the way JS calls it. */
@RunWith(RobolectricTestRunner::class)
class PointrBridgeTest {

    private lateinit var cloud: PointrCloud
    private lateinit var js: JsHost

    @Before
    fun setUp() {
        Pointr.resetPointrInstance()
        cloud = PointrCloud.start()
        js = JsHost(RuntimeEnvironment.getApplication() as MainApplication)
    }

    @After
    fun tearDown() {
        Pointr.getPointr()?.stop()
        // Lets Play services' connections that Pointr opened finish (see SiteTestBase).
        shadowOf(Looper.getMainLooper()).idle()
        Pointr.resetPointrInstance()
        cloud.stop()
    }

    @Test
    fun fedPositionsReachJs() {
        js.call("PointrModule", "initPointr", "harbour-client", cloud.baseUrl(), "harbour-licence", "test", 0)
        // Begun behind the licence: the state the core reports after a valid licence (the licence
        // server here refuses all).
        val pointr = Pointr.getPointr()!!
        val setState = Pointr::class.java.getDeclaredMethod("setState", Int::class.javaPrimitiveType)
        setState.isAccessible = true
        setState.invoke(pointr, Pointr.State.RUNNING.`val`)

        val states = LinkedBlockingQueue<Any>()
        js.call("PointrModule", "whenPointrRunning", Callback { args -> states.add(args[0]) })
        assertEquals("RUNNING", states.poll(5, TimeUnit.SECONDS))

        js.call("PointrModule", "loadSiteData", "HARBOUR")
        pointr.dataManager!!.waitUntilDone()
        val site = pointr.siteManager!!.getSiteByExternalIdentifier("HARBOUR")!!
        val south = pointr.siteManager!!.getBuilding(site.identifier, "bld-south")!!
        val carPark = south.levels.first { it.index == -1 }
        pointr.positioningManager!!.feedExternalCalculatedPosition(
            CalculatedPosition(51.49998, -0.09948, site, south, carPark, CalculatedPosition.PositionType.INDOOR, 3.0))

        val deadline = System.currentTimeMillis() + 5000
        while (js.events.none { it[0] == "onPositioningManagerCalculatedPosition" } && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
        }
        val position = js.events.first { it[0] == "onPositioningManagerCalculatedPosition" }[1] as ReadableMap
        assertEquals("HARBOUR", position.getString("siteExternalIdentifier"))
        assertEquals(south.externalIdentifier, position.getString("buildingExternalIdentifier"))
        assertEquals(-1, position.getInt("levelIndex"))
        assertEquals(51.49998, position.getDouble("latitude"), 1e-9)
        assertEquals(-0.09948, position.getDouble("longitude"), 1e-9)
    }

    @Test
    fun initPointrWithALogLevelOutsideTheLevelsStillCreatesPointr() {
        js.call("PointrModule", "initPointr", "harbour-client", cloud.baseUrl(), "harbour-licence", "test", 42)
        assertNotNull(Pointr.getPointr())
    }

    @Test
    fun applyWidgetOptionsSetsTheBooleanOptionsThatParse() {
        val options = PointrMapWidgetActivity.getOptions()
        js.call("PointrModule", "applyWidgetOptions",
            JavaOnlyMap.of("isSearchEnabled", false, "isLevelSelectorEnabled", false, "isExitButtonEnabled", "no"))
        try {
            assertFalse(options.isSearchEnabled)
            assertFalse(options.isBuildingLevelSelectorEnabled)
            assertTrue(options.isExitButtonEnabled)
        } finally {
            options.isSearchEnabled = true
            options.isBuildingLevelSelectorEnabled = true
        }
    }

    @Test
    fun requestLocationPermissionsAsksForTheMissingOnes() {
        js.call("PointrModule", "initPointr", "harbour-client", cloud.baseUrl(), "harbour-licence", "test", 0)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        js.resume(activity)
        js.call("PointrModule", "requestLocationPermissions")
        val asked = shadowOf(activity).lastRequestedPermission!!.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT), asked)
    }
}
