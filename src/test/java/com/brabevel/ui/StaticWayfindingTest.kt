/*
 * Drives static wayfinding, a route shown between two POIs without fed positions or granted
 * permissions. The first test starts on a route from S-G-02 to N-1-01. It checks the footer and
 * first direction, steps the drawn route between its ground and first floor parts with next and
 * previous, and cancels it. The second starts with only a destination, picks the start from the
 * panel's suggestions and continues through the setup screen to a route of the same length.
 */
package com.brabevel.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetStaticWayfindingAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaticWayfindingTest : WidgetTestBase() {

    /**
     * Every POI is looked up by identifier in the HARBOUR site.
     */
    private fun poi(id: String) = PTRMapWidgetPoiLocation(PTRIdentifier("HARBOUR", true), PTRIdentifier(id, true))

    @Test
    fun staticRouteBetweenTwoPoisStepsThroughItsDirections() {
        startWidget(PTRMapWidgetStaticWayfindingAction(poi("S-G-02"), poi("N-1-01")))
        val wayfinding = widget.mapWidgetBinding!!.wayfindingView
        val footer = wayfinding.binding.wayfindingFooterView.binding
        val header = wayfinding.binding.wayfindingHeaderView.binding
        waitFor("the static route") { wayfinding.visibility == View.VISIBLE }
        // The footer's transition buttons container must be visible for a static route.
        assertEquals(View.VISIBLE, footer.staticWayfindingTransitionButtonsContainer.visibility)
        assertEquals("Anchor Grill", footer.wayfindingFooterTitle.text.toString())
        assertEquals("188 ft", footer.distanceMetaInfoView.binding.metaInfoValue.text.toString())
        assertEquals("Take the North Lift to First Floor", header.directionMessage.text.toString())
        val routeSource = map.style!!.getSourceAs<GeoJsonSource>("source_route_ptr")!!
        // Reads the lvl property of each feature in the route source, so a set of {0} means only
        // ground-floor segments are drawn.
        fun drawnLevels() = routeSource.querySourceFeatures(null).map { it.getNumberProperty("lvl").toInt() }.toSet()
        assertEquals(setOf(0), drawnLevels())

        // Next: the part upstairs, from the lift to the grill; previous: back to the ground floor part.
        footer.cardNext.performClick()
        waitFor("the route's next part") { drawnLevels() == setOf(1) }
        // The upstairs part is a single two-point line from the lift to the grill, each point
        // given as longitude then latitude.
        val upstairs = (routeSource.querySourceFeatures(null).single().geometry() as LineString).coordinates()
        assertEquals(listOf(Point.fromLngLat(-0.10005, 51.50035), Point.fromLngLat(-0.10000, 51.50030)), upstairs)
        footer.cardPrevious.performClick()
        waitFor("the route's start again") { drawnLevels() == setOf(0) }

        // Next twice: the second step reaches the last direction, after which next is not offered.
        footer.cardNext.performClick()
        waitFor("the route's next part again") { drawnLevels() == setOf(1) }
        footer.cardNext.performClick()
        // At the last direction, next stays on screen but is disabled.
        waitFor("the last direction") { !footer.cardNext.isEnabled }

        // Cancelled: the route is taken off the map.
        footer.cancelBtn.performClick()
        val routeLayer = map.style!!.getLayer("route_default_ptr")!!
        // The route layer stays in the style; cancelling sets its visibility to none.
        waitFor("the route off the map") { wayfinding.visibility == View.GONE && routeLayer.visibility.value == "none" }
    }

    @Test
    fun setupScreenTakesTheStartChosenFromItsSuggestions() {
        startWidget(PTRMapWidgetStaticWayfindingAction(poiDestination = poi("N-1-01")))
        val binding = widget.mapWidgetBinding!!
        val panel = binding.routeSetupPanel
        waitFor("the route panel") { panel.isShown }
        val suggestions = panel.findViewById<RecyclerView>(R.id.suggestionList)!!
        // Finds the laid-out suggestion row whose first child is a TextView with the given name,
        // or returns null.
        fun row(name: String) = (0 until suggestions.childCount).map { suggestions.getChildAt(it) }
            .firstOrNull { (it as? ViewGroup)?.getChildAt(0).let { t -> t is TextView && t.text.toString() == name } }
        waitFor("the kiosk among the suggestions") {
            suggestions.measure(0, 0)
            // Laid out on every pass so that rows filled while polling become children to search.
            suggestions.layout(0, 0, 1000, 2000)
            row("Dock Coffee Kiosk") != null
        }
        row("Dock Coffee Kiosk")!!.performClick()

        val setup = binding.staticWayfindingSetupView
        waitFor("the setup screen") { setup.isShown }
        assertEquals("Dock Coffee Kiosk", setup.findViewById<TextView>(R.id.fromNameTextView)!!.text.toString())
        assertEquals("Anchor Grill", setup.findViewById<TextView>(R.id.toNameTextView)!!.text.toString())
        setup.findViewById<View>(R.id.continueButton)!!.performClick()
        val wayfinding = binding.wayfindingView
        waitFor("the static route") { wayfinding.visibility == View.VISIBLE }
        // The kiosk start gives the same 188 ft as the first test's route from S-G-02.
        assertEquals("188 ft", wayfinding.binding.wayfindingFooterView.binding.distanceMetaInfoView.binding.metaInfoValue.text.toString())
    }
}
