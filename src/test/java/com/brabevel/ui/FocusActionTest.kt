/*
 * Runs focus actions on each kind of widget location (site, building, level, POI, coordinate) and
 * checks where the camera, the building or the POI details end up. Each action reports through
 * onComplete. An empty reason marks success, and an unknown POI yields a non-empty reason. Camera
 * checks compare against the map's camera target with a small tolerance.
 */
package com.brabevel.ui

import com.brabevel.core.management.models.deeplink.PTRMapWidgetBuildingLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCoordinateLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusActionTest : WidgetTestBase() {

    /**
     * Each call collects into its own list and returns the first reason reported, waiting until at
     * least one arrives.
     */
    private fun focus(location: PTRMapWidgetLocation): String {
        val reasons = mutableListOf<String>()
        widget.performAction(PTRMapWidgetFocusAction(location).apply { onComplete = { reasons += it } })
        waitFor("the focus action to complete") { reasons.isNotEmpty() }
        return reasons.first()
    }

    /**
     * The tolerance of 2e-4 degrees applies separately to latitude and longitude.
     */
    private fun assertCameraAt(lat: Double, lon: Double) {
        val target = map.cameraPosition.target!!
        assertEquals(lat, target.latitude, 2e-4)
        assertEquals(lon, target.longitude, 2e-4)
    }

    @Test
    fun focusMovesTheCameraThereAndAnUnknownPoiReportsItsError() {
        startWidget()
        // The empty string returned here is the success reason.
        assertEquals("", focus(PTRMapWidgetSiteLocation(PTRIdentifier("HARBOUR", true))))
        assertCameraAt(51.5002, -0.0998)

        assertEquals("", focus(PTRMapWidgetBuildingLocation("HARBOUR", "SOUTH", true)))
        // After a building focus, the test checks the widget's current building rather than the
        // camera.
        assertEquals("bld-south", widget.building!!.identifier)

        assertEquals("", focus(PTRMapWidgetLevelLocation("HARBOUR", "SOUTH", -1, true)))
        assertCameraAt(51.5, -0.0995)

        // A POI shows its level, and its details; with the default animation (fly over) the camera
        // ends on the POI, not on its hall's centre 14 m away.
        assertEquals("", focus(PTRMapWidgetPoiLocation("HARBOUR", "N-G-01", true)))
        val cafe = LatLng(51.50032, -0.10030)
        waitFor("the camera on the POI") { map.cameraPosition.target!!.distanceTo(cafe) < 0.5 }
        // Waits one further second of wall-clock time and then checks again, so a later camera
        // move away from the POI would fail the test.
        val settled = System.currentTimeMillis() + 1000
        waitFor("the camera to stay there") { System.currentTimeMillis() > settled }
        assertTrue(map.cameraPosition.target!!.distanceTo(cafe) < 0.5)
        // A POI focus also loads that POI into the details view model.
        assertEquals("poi-cafe", widget.poiDetailsViewModel.poiDetailsState.value.poiDetailsModel!!.poi.identifier)

        assertEquals("", focus(PTRMapWidgetCoordinateLocation("HARBOUR", "NORTH", 0, 51.50035, -0.1002, isExternalIdentifier = true)))
        assertCameraAt(51.50035, -0.1002)

        // An unknown POI still completes, but with a non-empty reason.
        assertTrue(focus(PTRMapWidgetPoiLocation("HARBOUR", "NO-SUCH-POI", true)).isNotEmpty())
    }
}
