/*
 * Follows one live route. A position is fed in the south building, a wayfinding action targets
 * N-G-01, and further fed positions walk the route into the north building until arrival. Along
 * the way the test checks the footer's name, distance and time, the ends of the drawn route and
 * the header's live direction. It also checks that done ends navigation and takes the route off
 * the map.
 */
package com.brabevel.ui

import android.view.View
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import com.brabevel.core.positioning.model.CalculatedPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WayfindingTest : WidgetTestBase() {

    @Test
    fun routeFromAFedPositionToAPoiNavigatesToArrival() {
        grantLocationAndBluetooth()
        startWidget()
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val south = pointr.siteManager!!.getBuilding(site.identifier, "bld-south")!!
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        // Each position is indoor, on the given building's ground level (index 0).
        fun feed(lat: Double, lon: Double, building: com.brabevel.core.management.models.Building) =
            pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(lat, lon, site, building,
                building.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        // Fed before the action, so the route begins at this position.
        feed(51.50005, -0.09960, south)
        widget.performAction(PTRMapWidgetWayfindingAction(
            PTRMapWidgetPoiLocation(PTRIdentifier("HARBOUR", true), PTRIdentifier("N-G-01", true))))

        val wayfinding = widget.mapWidgetBinding!!.wayfindingView
        val footer = wayfinding.binding.wayfindingFooterView.binding
        val header = wayfinding.binding.wayfindingHeaderView.binding
        waitFor("the footer with the route") { wayfinding.visibility == View.VISIBLE }
        assertEquals("Quay Cafe", footer.wayfindingFooterTitle.text.toString())
        assertEquals("190 ft", footer.distanceMetaInfoView.binding.metaInfoValue.text.toString())
        assertEquals("1 min", footer.journeyMetaInfoView.binding.metaInfoValue.text.toString())

        // Walking: the route is drawn and the header gives the live direction to each position.
        val routeSource = map.style!!.getSourceAs<GeoJsonSource>("source_route_ptr")!!
        feed(51.50015, -0.09975, south)
        waitFor("the route drawn") { routeSource.querySourceFeatures(null).isNotEmpty() }
        val lines = routeSource.querySourceFeatures(null).map { (it.geometry() as LineString).coordinates() }
        assertEquals(Point.fromLngLat(-0.10030, 51.50032), lines.first().first())
        // The first line starts at the destination and the last ends at the first fed position, so
        // the drawn lines run from the cafe back to the start.
        assertEquals(Point.fromLngLat(-0.09960, 51.50005), lines.last().last())
        waitFor("a live direction") { header.distanceToNextNode.text.isNotEmpty() }
        // Kept to detect the header's next change.
        val farther = header.distanceToNextNode.text.toString()
        Thread.sleep(1000) // the header takes one update a second
        // Moving into the north building changes the distance shown and leaves only the arrival
        // direction.
        feed(51.50028, -0.10010, north)
        waitFor("the next live direction") { header.distanceToNextNode.text.toString() != farther }
        assertEquals("Arrive at your destination", header.directionMessage.text.toString())

        // Arrival, then ending the navigation.
        feed(51.50032, -0.10030, north)
        waitFor("the arrival") { footer.arrivedLayout.visibility == View.VISIBLE }
        assertEquals("Quay Cafe", footer.arrivedPoiNameTv.text.toString())
        footer.doneBtn.performClick()
        val routeLayer = map.style!!.getLayer("route_default_ptr")!!
        waitFor("the navigation to end, its route off the map") {
            // All three are required together, since a hidden view alone would not show that
            // navigation has ended.
            wayfinding.visibility == View.GONE && !widget.isNavigating && routeLayer.visibility.value == "none"
        }
    }
}
