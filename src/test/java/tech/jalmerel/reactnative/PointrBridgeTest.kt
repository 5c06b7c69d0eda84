/*
 * Exercises the Pointr bridge module under Robolectric by calling it through JsHost as JavaScript
 * would, then checking what reaches JS events, the callbacks and the map widget activity. Each
 * test starts from a reset Pointr and a fresh PointrCloud, and tearDown undoes both.
 * runningOnHarbour initialises Pointr against the cloud, forces it to RUNNING and can load the
 * HARBOUR site. show starts a host MainActivity, calls a show* method, captures the intent it
 * starts and builds the widget activity from that intent. waitFor and awaitResult poll while
 * driving the main looper, because results arrive from the SDK's own threads.
 */
package tech.jalmerel.reactnative

import android.Manifest
import android.content.Intent
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.brabevel.core.finishPlayServicesCalls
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
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The bridge as the app registers it (PointrModule in AwsEventsPackage), called the way JS calls it. */
@RunWith(RobolectricTestRunner::class)
class PointrBridgeTest {

    /**
     * Started fresh in setUp and stopped last in tearDown; its baseUrl is the server that
     * initPointr is pointed at.
     */
    private lateinit var cloud: PointrCloud
    private lateinit var js: JsHost
    /**
     * Every widget controller built by show or directly by a test, kept so tearDown can pause,
     * stop and destroy each one.
     */
    private val widgets = mutableListOf<ActivityController<PointrMapWidgetActivity>>()

    @Before
    fun setUp() {
        // Reset before initPointr runs, so a Pointr left by an earlier test is not picked up
        // again.
        Pointr.resetPointrInstance()
        cloud = PointrCloud.start()
        js = JsHost(RuntimeEnvironment.getApplication() as MainApplication)
    }

    @After
    fun tearDown() {
        // The opened widgets close, so that none listens to the next test's Pointr.
        widgets.forEach { it.pause().stop().destroy() }
        // The safe call is needed because some tests never call initPointr, such as
        // applyWidgetOptions and the widget opened before initPointr, so getPointr can be null
        // here.
        Pointr.getPointr()?.stop()
        finishPlayServicesCalls()
        Pointr.resetPointrInstance()
        cloud.stop()
    }

    @Test
    fun fedPositionsReachJs() {
        val pointr = runningOnHarbour()
        val states = LinkedBlockingQueue<Any>()
        // The callback may fire on another thread, so its first argument goes into a blocking
        // queue that the test thread waits on for up to 5 s.
        js.call("PointrModule", "whenPointrRunning", Callback { args -> states.add(args[0]) })
        assertEquals("RUNNING", states.poll(5, TimeUnit.SECONDS))

        val site = pointr.siteManager!!.getSiteByExternalIdentifier("HARBOUR")!!
        val south = pointr.siteManager!!.getBuilding(site.identifier, "bld-south")!!
        val carPark = south.levels.first { it.index == -1 }
        // Feeds a position on the south building's car park level (index -1); the assertions below
        // expect these same coordinates and that level index.
        pointr.positioningManager!!.feedExternalCalculatedPosition(
            CalculatedPosition(51.49998, -0.09948, site, south, carPark, CalculatedPosition.PositionType.INDOOR, 3.0))

        // Polls the recorded events every 5 ms for up to 5 s; if no position event arrives, the
        // first call below throws instead of returning.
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

    /** Pointr running behind the licence, with the site's content loaded unless told not to. */
    private fun runningOnHarbour(loaded: Boolean = true): Pointr {
        // The trailing 0 is the log level;
        // initPointrWithALogLevelOutsideTheLevelsStillCreatesPointr passes 42 in this place
        // instead.
        js.call("PointrModule", "initPointr", "harbour-client", cloud.baseUrl(), "harbour-licence", "test", 0)
        // Begun behind the licence: the state the core reports after a valid licence (the licence
        // server here refuses all).
        val pointr = Pointr.getPointr()!!
        // setState is looked up with a primitive int parameter and is given the enum's int value,
        // not the enum itself.
        val setState = Pointr::class.java.getDeclaredMethod("setState", Int::class.javaPrimitiveType)
        setState.isAccessible = true
        setState.invoke(pointr, Pointr.State.RUNNING.`val`)
        if (loaded) {
            js.call("PointrModule", "loadSiteData", "HARBOUR")
            // Blocks until the site's data has loaded, so callers start with the content in place.
            pointr.dataManager!!.waitUntilDone()
        }
        return pointr
    }

    /** Calls a show* method as JS does and starts the widget activity that it opens; results gets what the callback reports. */
    private fun show(results: MutableList<Any?>, method: String, vararg args: Any): PointrMapWidgetActivity {
        // The host activity is passed to js.resume so that the module has a current activity to
        // start the widget from.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        js.resume(host)
        // A 0 and the callback are appended after the caller's arguments; results receives the
        // callback's first argument, or null when it is called with none.
        js.call("PointrModule", method, *args, 0, Callback { reported -> results.add(reported.getOrNull(0)) })
        val opened = shadowOf(host).nextStartedActivity
        // The started action must equal the method name once "POIs" is read as "Pois", e.g. an
        // action "showPathBetweenPOIs" matches the method "showPathBetweenPois".
        assertEquals(method, opened.action?.replace("POIs", "Pois"))
        return Robolectric.buildActivity(PointrMapWidgetActivity::class.java, opened).setup().also { widgets += it }.get()
    }

    /** Runs the main looper, its clock going on, until the condition holds (the SDK works on its own threads too). */
    private fun waitFor(condition: () -> Boolean) {
        // Each round advances the main looper's clock by 10 ms and sleeps 10 ms of real time, so
        // posted work and SDK threads both progress; after 10 s the final assertion fails the
        // test.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun awaitResult(results: List<Any?>): Any? {
        waitFor { results.isNotEmpty() }
        // Exactly one report is allowed: a callback that fires twice fails here.
        assertEquals(1, results.size)
        return results[0]
    }

    /**
     * Finds the widget's PTRMapWidgetFragment and returns its map fragment; it throws if that
     * fragment is not attached.
     */
    private val PointrMapWidgetActivity.map get() =
        (supportFragmentManager.fragments.first { it is PTRMapWidgetFragment } as PTRMapWidgetFragment).mapFragment!!

    @Test
    fun showSiteOpensTheWidgetOnTheSiteAndItsExitClosesIt() {
        runningOnHarbour()
        val results = CopyOnWriteArrayList<Any?>()
        val widget = show(results, "showSite", "HARBOUR")
        // A null report means success; a failure reports a non-empty message, as checked for the
        // unknown POI below.
        assertNull(awaitResult(results))
        assertEquals("HARBOUR", widget.map.site!!.externalIdentifier)
        // Loading has ended: its overlay no longer covers the controls.
        assertEquals(View.GONE, widget.findViewById<View>(R.id.onboarding_loading_screen).visibility)
        assertTrue(widget.findViewById<View>(R.id.exit_btn).isShown)
        // The exit button closes the widget's activity.
        widget.findViewById<View>(R.id.exit_btn).performClick()
        // Runs the posted click handling before the activity is checked for finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(widget.isFinishing)
    }

    @Test
    fun showBuildingOpensTheWidgetThereAndShowLevelReportsSuccess() {
        runningOnHarbour()
        val building = CopyOnWriteArrayList<Any?>()
        val north = show(building, "showBuilding", "HARBOUR", "NORTH")
        assertNull(awaitResult(building))
        waitFor { north.map.building?.externalIdentifier == "NORTH" }

        val level = CopyOnWriteArrayList<Any?>()
        show(level, "showLevel", "HARBOUR", "SOUTH", -1)
        assertNull(awaitResult(level))
    }

    @Test
    fun showPoiDetailsFocusesThePoiAndAnUnknownPoiReportsItsMessage() {
        runningOnHarbour()
        val results = CopyOnWriteArrayList<Any?>()
        val widget = show(results, "showPoiDetails", "HARBOUR", "S-P-01")
        assertNull(awaitResult(results))
        waitFor { widget.map.level?.index == -1 }
        // With the default animation (fly over) the camera ends on the POI, not on its hall's centre 2.6 m away.
        val toilets = LatLng(51.49998, -0.09948)
        // distanceTo gives metres, so 0.5 m separates the POI from its hall's centre 2.6 m away.
        fun cameraOnPoi() = widget.map.mapLibreMap!!.get()!!.cameraPosition.target!!.distanceTo(toilets) < 0.5
        waitFor(::cameraOnPoi)
        // After the camera first reaches the POI, the test waits one more second and checks again,
        // so a camera that later drifts off fails.
        val settled = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > settled }
        assertTrue(cameraOnPoi())
        assertEquals(View.GONE, widget.findViewById<View>(R.id.onboarding_loading_screen).visibility)

        val failures = CopyOnWriteArrayList<Any?>()
        show(failures, "showPoiDetails", "HARBOUR", "NO-SUCH-POI")
        assertTrue((awaitResult(failures) as String).isNotEmpty())
    }

    @Test
    fun showPathfindingToPoiStaticAndFromTheFedPosition() {
        val pointr = runningOnHarbour()
        val app = RuntimeEnvironment.getApplication()
        // Both calls below run with location and Bluetooth permissions granted and both services
        // enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val static = CopyOnWriteArrayList<Any?>()
        show(static, "showPathfindingToPoi", "HARBOUR", "N-1-01", true)
        assertNull(awaitResult(static))

        val site = pointr.siteManager!!.getSiteByExternalIdentifier("HARBOUR")!!
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        // Feeds a position on the north building's level 0 before the non-static request, so that
        // request has a current position.
        pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(51.50032, -0.1003, site, north,
            north.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        val dynamic = CopyOnWriteArrayList<Any?>()
        val widget = show(dynamic, "showPathfindingToPoi", "HARBOUR", "S-G-01", false)
        assertNull(awaitResult(dynamic))
        // Either a computed route or a route session counts as the pathfinding being shown.
        assertNotNull(widget.map.currentRoute ?: widget.map.currentRouteSession)
    }

    @Test
    fun showPathBetweenPoisShowsTheRouteBetweenThem() {
        // The site's content is not loaded yet: the activity waits for its load, not for its 15 s timeout.
        runningOnHarbour(loaded = false)
        val results = CopyOnWriteArrayList<Any?>()
        val started = System.currentTimeMillis()
        val widget = show(results, "showPathBetweenPois", "HARBOUR", "N-G-01", "S-G-01")
        // Staying under 10 s shows the widget did not sit out its 15 s timeout.
        assertTrue(System.currentTimeMillis() - started < 10_000)
        assertNull(awaitResult(results))
        val route = widget.map.currentRoute!!
        assertEquals("S-G-01", (route.destination as Poi).externalIdentifier)
        // The route line is drawn from the source POI to the destination.
        val style = widget.map.mapLibreMap!!.get()!!.style!!
        assertEquals("visible", style.getLayer("route_default_ptr")!!.visibility.value)
        // Collects each route feature's coordinates; the checks take the first point of the first
        // line and the last point of the last line, both given longitude first.
        val lines = style.getSourceAs<GeoJsonSource>("source_route_ptr")!!.querySourceFeatures(null)
            .map { (it.geometry() as LineString).coordinates() }
        assertEquals(Point.fromLngLat(-0.09940, 51.49990), lines.first().first())
        assertEquals(Point.fromLngLat(-0.10030, 51.50032), lines.last().last())
    }

    @Test
    fun aWidgetOpenedBeforeInitPointrReportsItAndCloses() {
        val results = CopyOnWriteArrayList<Any?>()
        // No show call is made, so the dismiss callback is set directly on the activity before the
        // widget is built from a bare showSite intent.
        PointrMapWidgetActivity.setOnDismissCallback(Callback { reported -> results.add(reported.getOrNull(0)) })
        val intent = Intent(RuntimeEnvironment.getApplication(), PointrMapWidgetActivity::class.java).setAction("showSite")
        val widget = Robolectric.buildActivity(PointrMapWidgetActivity::class.java, intent).setup().also { widgets += it }.get()
        assertTrue(widget.isFinishing)
        // Comparing whole lists also proves the message was reported exactly once.
        assertEquals(listOf("Pointr is not initialized"), results)
    }

    @Test
    fun initPointrWithALogLevelOutsideTheLevelsStillCreatesPointr() {
        js.call("PointrModule", "initPointr", "harbour-client", cloud.baseUrl(), "harbour-licence", "test", 42)
        assertNotNull(Pointr.getPointr())
    }

    @Test
    fun applyWidgetOptionsSetsTheBooleanOptionsThatParse() {
        // The options object is fetched before the call and read again after it, so the call
        // changes this same shared instance.
        val options = PointrMapWidgetActivity.getOptions()
        js.call("PointrModule", "applyWidgetOptions",
            JavaOnlyMap.of("isSearchEnabled", false, "isLevelSelectorEnabled", false, "isExitButtonEnabled", "no"))
        try {
            assertFalse(options.isSearchEnabled)
            assertFalse(options.isBuildingLevelSelectorEnabled)
            // "no" is not a boolean, so the exit button option keeps its true value.
            assertTrue(options.isExitButtonEnabled)
        } finally {
            // The options are shared between tests, so the two flags this test changed are set
            // back to true.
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
        // The expected request lists fine location and the two Bluetooth permissions; coarse
        // location is not among them.
        val asked = shadowOf(activity).lastRequestedPermission!!.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT), asked)
    }
}
