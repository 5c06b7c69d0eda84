/*
 * Checks the level selector and level focus errors. The first test focuses a level at start-up,
 * reads the POI names rendered in the POI symbol layer over a fixed box of coordinates, then opens
 * the selector, picks the row labelled "P" and expects the shown POIs to change with the level.
 * The second test asks for a level the building lacks and expects an error reason while the widget
 * stays on the site.
 */
package com.brabevel.ui

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelSelectorTest : WidgetTestBase() {

    @Test
    fun choosingAnotherLevelSwitchesTheLevelFilterAndTheShownPois() {
        var focused = false
        // onComplete sets the flag, so the wait below ensures the focus has finished before the
        // POIs are counted.
        startWidget(PTRMapWidgetFocusAction(PTRMapWidgetLevelLocation("HARBOUR", "SOUTH", 0, true)).apply { onComplete = { focused = true } })
        val selector = widget.mapWidgetBinding!!.levelSelectorView
        // The POIs the map shows over the whole site, wherever the camera is.
        fun shownPois(): Set<String> {
            // The two corner coordinates are turned into screen points with the current
            // projection, and the box runs from the north-west point to the south-east one.
            val northWest = map.projection.toScreenLocation(LatLng(51.5006, -0.1004))
            val southEast = map.projection.toScreenLocation(LatLng(51.4998, -0.0992))
            // Only the POI symbol layer is queried, and the names form a set, so their order and
            // any duplicates do not matter.
            return map.queryRenderedFeatures(RectF(northWest.x, northWest.y, southEast.x, southEast.y), "symbol_pois_ptr")
                .map { it.getStringProperty("name") }.toSet()
        }
        waitFor("the level selector") { focused && selector.isShown && widget.level?.index == 0 }
        // The ground floors of both halls share level index 0.
        assertEquals(setOf("Quay Cafe", "Toilets North", "South Exit", "Dock Coffee Kiosk"), shownPois())

        // Clicking the level view opens the list of levels.
        selector.findViewById<View>(R.id.levelSelectorLevelView).performClick()
        val rows = selector.findViewById<RecyclerView>(R.id.levelSelectorRecyclerView)
        // Only the rows the recycler currently has attached are searched, so a row name gives null
        // until that row is laid out.
        fun row(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }
            .firstOrNull { it.findText(name) }
        waitFor("the P row") { row("P") != null }
        row("P")!!.performClick()
        waitFor("the car park") { widget.level?.index == -1 }
        // After switching to level index -1, only the car park POI is rendered.
        assertEquals(setOf("Toilets Car Park"), shownPois())
    }

    @Test
    fun aLevelTheBuildingLacksShowsTheSiteAndReportsItsError() {
        startWidget()
        val reasons = mutableListOf<String>()
        // Level index 7 is asked for in the SOUTH building.
        widget.performAction(PTRMapWidgetFocusAction(PTRMapWidgetLevelLocation("HARBOUR", "SOUTH", 7, true)).apply { onComplete = { reasons += it } })
        waitFor("the level focus to complete") { reasons.isNotEmpty() }
        assertTrue(reasons.single().isNotEmpty())
        // Although the level is missing, the widget remains on the site.
        assertEquals("HARBOUR", widget.site!!.externalIdentifier)
    }

    /**
     * Searches depth first and is true when this view is a TextView whose text equals the given
     * text exactly, or when any descendant matches.
     */
    private fun View.findText(text: String): Boolean = this is TextView && this.text.toString() == text ||
        this is ViewGroup && (0 until childCount).any { getChildAt(it).findText(text) }
}
