/*
 * Exercises POI queries against the harbour site's loaded content. They filter by site, building,
 * level, search type, category, free text, exact name and identifiers, and sort by distance from a
 * fed position. A second test feeds a position at the cafe and checks how POIs gather into groups.
 * It also checks that walking times equal straight-line distance at 1.4 metres per second. Both
 * tests call loadedHarbour first, so the site's content is in place before any query.
 */
package com.brabevel.core

import com.brabevel.core.positioning.model.CalculatedPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoiManagerTest : SiteTestBase() {

    @Test
    fun poisBySiteBuildingLevelCategoryNameIdAndDistance() {
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val poiManager = pointr.poiManager!!
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        val south = pointr.siteManager!!.getBuilding(site.identifier, "bld-south")!!

        // There are six POIs in the site, and three of them are in the north hall.
        assertEquals(6, poiManager.getPois(site)!!.poiList.size)
        assertEquals(setOf("Quay Cafe", "Toilets North", "Anchor Grill"), poiManager.getPois(north)!!.poiList.map { it.name }.toSet())
        // The level with index -1 is the south car park, and only the car park toilets stand
        // there.
        assertEquals(listOf("Toilets Car Park"), poiManager.getPois(south.levels.first { it.index == -1 })!!.poiList.map { it.name })
        // The search-type filter keeps toilet entries only, and distinct reduces them to one value
        // whatever their count.
        assertEquals(listOf("toilet"), poiManager.getPois(site, listOf("toilet")).let { c -> c!!.poiList.map { it.searchType }.distinct() })

        val food = poiManager.getCategories(site).first { it.name == "Food and Drink" }
        // With a null building the category spans the whole site; with the south hall it narrows
        // to the kiosk.
        assertEquals(setOf("Quay Cafe", "Anchor Grill", "Dock Coffee Kiosk"), poiManager.getPois(site, null, food).map { it.name }.toSet())
        assertEquals(listOf("Dock Coffee Kiosk"), poiManager.getPois(site, south, food).map { it.name })

        // Free-text search also returns the cafe, although its name does not contain the query
        // word.
        assertEquals(setOf("Quay Cafe", "Dock Coffee Kiosk"), poiManager.searchPois(site, "coffee")!!.poiList.map { it.name }.toSet())
        // The lowercase query still finds "Anchor Grill", so name matching here ignores case.
        assertEquals(listOf("Anchor Grill"), poiManager.getPoisWithName(site, "anchor grill")!!.poiList.map { it.name })
        // The lookups by external identifier and by internal identifier each return the expected
        // POI.
        assertEquals("South Exit", poiManager.getPoiByExternalIdentifier(site, "S-G-01")!!.name)
        assertEquals("N-G-01", poiManager.getPoiByIdentifier(site, "poi-cafe")!!.externalIdentifier)

        // At the south exit, the south hall's POIs come nearest first.
        val ground = south.levels.first { it.index == 0 }
        pointr.positioningManager!!.feedExternalCalculatedPosition(
            CalculatedPosition(51.49990, -0.09940, site, south, ground, CalculatedPosition.PositionType.INDOOR, 2.0))
        assertEquals(listOf("South Exit", "Toilets Car Park", "Dock Coffee Kiosk"),
            poiManager.getPois(south, listOf(), true)!!.poiList.map { it.name })
    }

    @Test
    fun poiGroupsWithTheirPoisAndWalkingTimes() {
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val poiManager = pointr.poiManager!!
        val cafe = poiManager.getPoiByIdentifier(site, "poi-cafe")!!
        pointr.positioningManager!!.feedExternalCalculatedPosition(
            CalculatedPosition(cafe.position.lat, cafe.position.lon, site, cafe.position.building, cafe.position.level,
                CalculatedPosition.PositionType.INDOOR, 2.0))

        // The two toilets stand in one group; every other POI is a group of its own.
        val groups = poiManager.getPois(site)!!.poiGroupList
        // Six POIs make five groups, because the two toilets share one group.
        assertEquals(5, groups.size)
        val toilets = groups.single { it.name == "Toilets" }
        assertEquals("toilet", toilets.type)
        // Within the group, the north toilets come before the car park ones.
        assertEquals(listOf("Toilets North", "Toilets Car Park"), toilets.poiList.map { it.name })
        // The expected duration in seconds is straight-line distance over 1.4 m/s; for example, 70
        // m gives 50 s. The 1 s tolerance absorbs rounding in the stored duration.
        val walk = cafe.position.geoPoint.distanceTo(toilets.poiList[0].position.geoPoint) / 1.4
        assertEquals(walk, toilets.durations[0]!!.toDouble(), 1.0)
        assertEquals(listOf("Quay Cafe"), groups.single { it.name == "Quay Cafe" }.poiList.map { it.name })
        // Searching "toilets" returns the group as one result rather than its two members.
        assertEquals(listOf("Toilets"), poiManager.searchPois(site, "toilets")!!.poiGroupList.map { it.name })
    }
}
