/*
 * Checks the widget's search panel and category action against the loaded harbour site. The first
 * test, with quick access enabled, reads the category grid, waits for the full POI listing,
 * filters it by a typed name and opens the remaining row's details. The second sends category
 * actions and reads the reasons passed to their onComplete and the carousel of matching cards. It
 * then checks that a card left for another is selected again by a tap.
 */
package com.brabevel.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCategoryAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.search.adapters.ExpandableSearchListAdapter
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : WidgetTestBase() {

    @Test
    fun searchListsTheSitesPoisAndCategoriesFiltersByNameAndOpensTheChosenPoi() {
        startWidget(configuration = PTRMapWidgetConfiguration().apply { isQuickAccessEnabled = true })
        val search = widget.searchFragment!!.searchBinding!!
        @Suppress("UNCHECKED_CAST")
        fun categories() = (search.categoriesGrid.adapter as? ListAdapter<PoiCategory, *>)?.currentList?.map { it.name }
        waitFor("the site's categories") { categories() == listOf("Food and Drink", "Facilities") }

        search.searchInput.requestFocus()
        val results = search.searchResultsView.expandableListAdapter as ExpandableSearchListAdapter
        // Compared as a set, so the order of rows does not matter.
        fun listed() = results.items.map { it.name }.toSet()
        // The two toilets are listed as their group.
        waitFor("the site's POIs listed") { listed() == setOf("Quay Cafe", "Toilets", "Anchor Grill", "South Exit", "Dock Coffee Kiosk") }

        // The lower-case query still matches "Anchor Grill", so the name filter ignores case.
        search.searchInput.setText("grill")
        waitFor("the results filtered by name") { listed() == setOf("Anchor Grill") }
        search.searchResultsView.measure(0, 0)
        // A fixed 1000 by 2000 layout gives the list its rows, so child 0 is the one remaining
        // result.
        search.searchResultsView.layout(0, 0, 1000, 2000)
        search.searchResultsView.getChildAt(0).findViewById<View>(R.id.poiSummary)!!.performClick()
        waitFor("the grill's details") {
            widget.mapWidgetBinding!!.poiDetailsView.poiDetailsModel?.poi?.identifier == "poi-grill"
        }
    }

    @Test
    fun categoryActionShowsThatCategorysPoisAndAnUnknownCategoryReportsItsError() {
        startWidget()
        // Collects every reason passed to onComplete and returns once at least one has arrived.
        fun category(name: String): MutableList<String> {
            val reasons = mutableListOf<String>()
            widget.performAction(PTRMapWidgetCategoryAction(PTRMapWidgetSiteLocation(PTRIdentifier("HARBOUR", true)), name)
                .apply { onComplete = { reasons += it } })
            waitFor("the category action to complete") { reasons.isNotEmpty() }
            return reasons
        }
        // single() also fails if the error is reported more than once.
        assertTrue(category("No Such Category").single().isNotEmpty())

        assertEquals(listOf(""), category("Food and Drink"))
        val carousel = widget.searchFragment!!.searchBinding!!.poiDetailsCarouselView.binding
        val cards = carousel.poiCarouselRecyclerView
        fun shown() = (0 until cards.childCount).map { cards.getChildAt(it).findViewById<TextView>(R.id.carousel_item_title)!!.text.toString() }.toSet()
        waitFor("the category's POIs") {
            cards.measure(0, 0)
            // Laid out again on each pass at 5000 wide so all three cards have child views to
            // read.
            cards.layout(0, 0, 5000, 1000)
            shown() == setOf("Quay Cafe", "Anchor Grill", "Dock Coffee Kiosk")
        }
        assertEquals("Food and Drink", carousel.categoryTitle.text.toString())

        // A card left for another one is selected again by a tap.
        val carouselView = widget.searchFragment!!.searchBinding!!.poiDetailsCarouselView
        // Index 2 is the third card, moving the selection off the first.
        carouselView.selectAndHighlightItemAt(2)
        fun first() = cards.findViewHolderForAdapterPosition(0)!!.itemView as MaterialCardView
        waitFor("the first card unselected") {
            cards.layout(0, 0, 5000, 1000)
            // A stroke width of 0 is what the test reads as an unselected card.
            first().strokeWidth == 0
        }
        first().performClick()
        waitFor("the tapped card selected") { carouselView.currentPoiDetailsModel?.poi?.name == "Quay Cafe" }
    }
}
