/*
 * Tests the mark-my-car flow with the feature enabled through a shared configuration. One test
 * marks the car from a prompt at the user's fed position, then starts a second widget that shows
 * the car and routes to it, and checks that the route passes through the car's coordinates. The
 * other test shows a car that was never marked and expects a dialog while the sheet stays hidden.
 * Positions come from the feed helper, and the sheet's progress is read from the view model's
 * layout state.
 */
package com.brabevel.ui

import android.view.View
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetMarkMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetShowMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.helper_views.PTRDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MyCarTest : WidgetTestBase() {

    /**
     * Both start-ups in the first test pass this configuration, so the feature is enabled in each
     * widget.
     */
    private val markMyCarEnabled = PTRMapWidgetConfiguration().apply { isMarkMyCarEnabled = true }

    /**
     * Feeds an indoor position with accuracy 3.0 on the level with index 0 of the named building.
     * The !! operators fail the test if the building is missing.
     */
    private fun feed(lat: Double, lon: Double, buildingId: String) {
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val building = pointr.siteManager!!.getBuilding(site.identifier, buildingId)!!
        pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(lat, lon, site, building,
            building.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
    }

    /**
     * Reads the sheet's current layout state from the view model.
     */
    private fun sheetState() = widget.markMyCarViewModel.markMyCarState.value.markMyCarDetailsViewLayoutState

    @Test
    fun aMarkedCarSurvivesANewWidgetThatShowsItAndRoutesToIt() {
        grantLocationAndBluetooth()
        startWidget(PTRMapWidgetMarkMyCarAction(PTRMapWidgetLevelLocation("HARBOUR", "SOUTH", 0, true)), markMyCarEnabled)
        feed(51.50005, -0.09960, "bld-south")
        // The wait comes before the prompt is answered, so the marking view can center on this fed
        // position.
        waitFor("the position on the map") { widget.lastCalculatedPosition != null }

        // The person agrees to mark the car, and saves the pin where they stand.
        waitFor("the mark my car prompt") { (ShadowDialog.getLatestDialog() as? PTRDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.primaryPtrDialogButton).performClick()
        waitFor("the marking view on the person") {
            // The mark state is not enough on its own, because the camera must also have arrived
            // within half a metre of the fed position.
            sheetState() == MarkMyCarDetailsViewLayoutState.Mark && map.cameraPosition.target!!.distanceTo(LatLng(51.50005, -0.09960)) < 0.5
        }
        widget.mapWidgetBinding!!.markMyCarSheet.binding!!.confirmButton.performClick()
        waitFor("the car marked") { Pointr.getPointr()!!.myCarFeature != null }
        val car = Pointr.getPointr()!!.myCarFeature!!
        // The saved pin keeps the fed coordinates within 1e-6 degrees, plus the building and level
        // index 0 from the feed.
        assertEquals(51.50005, car.position.lat, 1e-6)
        assertEquals(-0.09960, car.position.lon, 1e-6)
        assertEquals("bld-south", car.position.buildingIdentifier)
        assertEquals(0, car.position.levelIndex)

        // Later, in the North hall, a new widget shows the car and routes to it.
        feed(51.50028, -0.10010, "bld-north")
        // This second start-up uses a new widget, yet the car marked earlier is still found
        // through the shared Pointr instance.
        startWidget(PTRMapWidgetShowMyCarAction(PTRMapWidgetSiteLocation(PTRIdentifier("HARBOUR", true))), markMyCarEnabled)
        waitFor("the car shown") { sheetState() == MarkMyCarDetailsViewLayoutState.SelectCar }
        waitFor("the camera on the car") {
            map.cameraPosition.target!!.distanceTo(LatLng(car.position.lat, car.position.lon)) < 0.5
        }
        widget.mapWidgetBinding!!.markMyCarSheet.binding!!.carMarkerTakeMeThereBtn.performClick()
        val wayfinding = widget.mapWidgetBinding!!.wayfindingView
        waitFor("the route to the car") { wayfinding.visibility == View.VISIBLE }
        val routeSource = map.style!!.getSourceAs<GeoJsonSource>("source_route_ptr")!!
        // A further position is fed after the take-me-there click, and the test then waits for the
        // route source to hold features.
        feed(51.50026, -0.09995, "bld-north")
        waitFor("the route drawn") { routeSource.querySourceFeatures(null).isNotEmpty() }
        // Every LineString in the route source is flattened into its coordinates, and one of them
        // must match the car within 1e-6 degrees.
        val points = routeSource.querySourceFeatures(null).flatMap { (it.geometry() as LineString).coordinates() }
        assertTrue(points.any { abs(it.latitude() - car.position.lat) < 1e-6 && abs(it.longitude() - car.position.lon) < 1e-6 })
    }

    @Test
    fun showingACarThatIsNotMarkedSaysSo() {
        grantLocationAndBluetooth()
        startWidget(PTRMapWidgetShowMyCarAction(PTRMapWidgetSiteLocation(PTRIdentifier("HARBOUR", true))), markMyCarEnabled)
        waitFor("the no car dialog") { (ShadowDialog.getLatestDialog() as? PTRDialog)?.isShowing == true }
        assertEquals(context.getString(R.string.no_car_marked_title_str),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title).text.toString())
        // While the no-car dialog is up, the sheet stays hidden.
        assertEquals(MarkMyCarDetailsViewLayoutState.Hidden, sheetState())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.primaryPtrDialogButton).performClick()
        // The primary button closes the dialog.
        waitFor("the dialog closed") { !ShadowDialog.getLatestDialog().isShowing }
    }
}
