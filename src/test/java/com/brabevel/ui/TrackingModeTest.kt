/*
 * Feeds indoor positions to the SDK and checks that the blue dot follows each one, then taps the
 * tracking-mode button three times and records every mode it passes through.
 */
package com.brabevel.ui

import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.models.MapTrackingMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingModeTest : WidgetTestBase() {

    @Test
    fun blueDotFollowsFedPositionsAndTheButtonCyclesTheTrackingModes() {
        grantLocationAndBluetooth()
        startWidget()
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        fun feed(lat: Double, lon: Double) = pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(
            lat, lon, site, north, north.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        val dot = map.locationComponent
        waitFor("the blue dot to be set up") { dot.isLocationComponentActivated }
        feed(51.50032, -0.10030)
        // The exact double comparison holds because the dot is expected to carry the very value
        // fed.
        waitFor("the blue dot at the first position") { dot.lastKnownLocation?.latitude == 51.50032 }
        feed(51.50028, -0.10010)
        waitFor("the blue dot at the next position") { dot.lastKnownLocation?.longitude == -0.10010 }

        val button = widget.mapWidgetBinding!!.mapTrackingModeChangeView
        // Fed positions alone leave the map in free mode.
        waitFor("the free map mode") { button.state == MapTrackingMode.NO_TRACKING }
        val modes = mutableListOf(button.state)
        repeat(3) {
            button.getChildAt(1).performClick()
            // Waiting for a changed state records each tap's mode once.
            waitFor("the next mode") { button.state != modes.last() }
            modes += button.state
        }
        // From free mode the cycle runs to position tracking, then tracking with rotation, then
        // back to position tracking rather than to free mode.
        assertEquals(listOf(MapTrackingMode.NO_TRACKING, MapTrackingMode.POSITION_TRACKING,
            MapTrackingMode.POSITION_TRACKING_WITH_ROTATION, MapTrackingMode.POSITION_TRACKING), modes)
    }
}
