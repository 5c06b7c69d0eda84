/*
 * Checks that site, building and level lookups agree, whether made synchronously by identifier or
 * external identifier, or through callbacks. The site list comes from the running core alone, with
 * no loadedHarbour call. The callback forms complete CompletableFutures that are read with
 * five-second timeouts, so a missing callback fails the test instead of blocking it.
 */
package com.brabevel.core

import com.brabevel.core.management.models.Site
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SiteManagerTest : SiteTestBase() {

    @Test
    fun sitesBuildingsAndLevelsSyncAndAsync() {
        val siteManager = runningPointr().siteManager!!

        val site = siteManager.getSites().single()
        assertEquals("Harbour Centre", site.name)
        assertEquals(site, siteManager.getSite("5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17"))
        assertEquals(site, siteManager.getSiteByExternalIdentifier("HARBOUR"))
        // An unknown identifier gives null rather than an exception.
        assertNull(siteManager.getSite("nowhere"))

        assertEquals(listOf("North Hall", "South Hall"), siteManager.getBuildings(site.identifier).map { it.name })
        val south = siteManager.getBuildingByExternalIdentifier("HARBOUR", "SOUTH")!!
        assertEquals(south, siteManager.getBuilding("5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17", "bld-south"))
        // Levels are listed in ascending index order, car park first; the default level is the
        // ground floor.
        assertEquals(listOf(-1, 0), south.levels.map { it.index })
        assertEquals(0, south.defaultLevel.index)
        // The first level, index -1, counts as a parking level.
        assertTrue(south.levels.first().isParkingLevel())
        assertEquals(site, south.site)

        val sites = CompletableFuture<List<Site>>()
        siteManager.getSites { sites.complete(it) }
        assertEquals(listOf(site), sites.get(5, TimeUnit.SECONDS))
        val found = CompletableFuture<Site?>()
        siteManager.getSiteByExternalIdentifier("HARBOUR") { found.complete(it) }
        assertEquals(site, found.get(5, TimeUnit.SECONDS))
        val buildings = CompletableFuture<Int>()
        // The site model offers its own callback form of the building list, which counts two
        // buildings.
        site.getBuildings { buildings.complete(it.size) }
        assertEquals(2, buildings.get(5, TimeUnit.SECONDS))
    }
}
