/*
 * Taps a POI on the map and follows it through the details view, the route summary and navigation.
 * The user is placed in the south hall, a focus action first moves the camera to the north hall's
 * ground floor, and the tap then lands on the café's coordinate. Each screen is awaited until
 * shown and its destination text checked.
 */
package com.brabevel.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.positioning.model.CalculatedPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoiDetailsTest : WidgetTestBase() {

    /** A person's tap on the map view at the coordinate. */
    private fun tap(lat: Double, lon: Double) {
        // The coordinate is converted with the current projection, so callers must wait for the
        // camera to settle first.
        val point = map.projection.toScreenLocation(LatLng(lat, lon))
        val mapView = widget.mapFragment!!.mapView!!
        val down = SystemClock.uptimeMillis()
        // The down and up events share one point and are 50 ms apart, with no meta state.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
    }

    @Test
    fun tappingAPoiOpensItsDetailsWhoseDirectionsStartARoute() {
        grantLocationAndBluetooth()
        var focused = false
        startWidget(PTRMapWidgetFocusAction(PTRMapWidgetLevelLocation("HARBOUR", "NORTH", 0, true)).apply { onComplete = { focused = true } })
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val south = pointr.siteManager!!.getBuilding(site.identifier, "bld-south")!!
        // The fed position gives the route a start point in the south hall.
        pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(51.50005, -0.09960, site, south,
            south.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        val details = widget.mapWidgetBinding!!.poiDetailsView
        // The camera has ended its flight to the level, so the tap lands where it is aimed.
        waitFor("the north hall's ground floor") { focused && widget.level?.building?.externalIdentifier == "NORTH" }

        tap(51.50032, -0.10030)
        // The wait needs both the café's model and a shown view.
        waitFor("the cafe's details") { details.poiDetailsModel?.poi?.identifier == "poi-cafe" && details.isShown }
        assertEquals("Quay Cafe", details.findViewById<TextView>(R.id.poi_title)!!.text.toString())

        details.findViewById<View>(R.id.take_me_there_btn)!!.performClick()
        val summary = widget.mapWidgetBinding!!.routeSummaryView
        val destination = summary.findViewById<TextView>(R.id.routeDestinationNameTextView)!!
        waitFor("the route summary to the cafe") { summary.isShown && destination.text.toString() == "Quay Cafe" }
        summary.findViewById<View>(R.id.startNavigationButton)!!.performClick()
        val wayfinding = widget.mapWidgetBinding!!.wayfindingView
        // Both the visible wayfinding view and the widget's navigating flag are needed.
        waitFor("the navigation to the cafe") { wayfinding.visibility == View.VISIBLE && widget.isNavigating }
        assertEquals("Quay Cafe", wayfinding.binding.wayfindingFooterView.binding.wayfindingFooterTitle.text.toString())
    }
}
