/*
 * Tests PTRMapOfflineManager's site region downloads against MapLibre's OfflineManager. The tests
 * check that a download completes at 100 percent, is named after the site identifier, uses the
 * map's style URL and is reused when asked for again. A region whose name only starts with this
 * site's name must be replaced, and a style fetch that fails must be reported through onError. The
 * regions helper turns the asynchronous region listing into a list by polling, and every
 * unexpected listener callback throws so that it fails the test.
 */
package com.brabevel.ui

import com.brabevel.core.management.Pointr
import com.brabevel.ui.map.managers.PTRMapOfflineManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineRegionTest : WidgetTestBase() {

    /**
     * Polls until the listing callback fires, and an error from the listing throws an
     * AssertionError.
     */
    private fun regions(): List<OfflineRegion> {
        var listed: List<OfflineRegion>? = null
        OfflineManager.getInstance(context).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) { listed = offlineRegions!!.toList() }
            override fun onError(error: String) = throw AssertionError(error)
        })
        waitFor("the offline regions") { listed != null }
        return listed!!
    }

    @Test
    fun theSiteRegionIsDownloadedFromTheMapStyleOnce() {
        startWidget()
        val site = harbour(Pointr.getPointr()!!)
        val progress = mutableListOf<Double>()
        val listener = object : PTRMapOfflineManager.PTRMapOfflineUpdateListener {
            override fun onProgress(percent: Double) { progress += percent }
            override fun onError(error: String?) = throw AssertionError(error)
        }
        val offline = PTRMapOfflineManager(context)
        offline.createOfflineRegion(map, site, listener)
        // A reported value of 100.0 marks the download as complete.
        waitFor("the region downloaded") { progress.lastOrNull() == 100.0 }
        val region = regions().single()
        // The name stored in the region metadata is "ptr_site_" followed by the site identifier.
        assertEquals("ptr_site_${site.identifier}", offline.convertRegionName(region.metadata))
        assertEquals(map.style!!.uri, region.definition.styleURL)
        // The style URL is requested at least twice, once when the map loads it and again for the
        // region download.
        assertTrue(cloud.requests.count { it == "GET /content/sites/${site.identifier}/style.json" } >= 2)

        // Asked again, the downloaded region is kept.
        progress.clear()
        offline.createOfflineRegion(map, site, listener)
        waitFor("the region found") { progress.isNotEmpty() }
        // The second call reports exactly one progress value of 100.0, and regions() still returns
        // the same region by id.
        assertEquals(listOf(100.0), progress)
        assertEquals(region.id, regions().single().id)
    }

    @Test
    fun aDownloadedRegionOfASiteWhoseIdentifierStartsWithThisOnesIsReplaced() {
        startWidget()
        val site = harbour(Pointr.getPointr()!!)
        var downloaded = false
        // The definition covers a small box around the site at zoom levels 0 to 1 with a pixel
        // ratio of 1.
        val definition = OfflineTilePyramidRegionDefinition(map.style!!.uri, LatLngBounds.from(51.501, -0.099, 51.499, -0.101), 0.0, 1.0, 1f, true)
        // The region's name is this site's name with "0" appended, so it starts with the expected
        // name without being equal to it.
        OfflineManager.getInstance(context).createOfflineRegion(definition, """{"FIELD_REGION_NAME":"ptr_site_${site.identifier}0"}""".toByteArray(),
            object : OfflineManager.CreateOfflineRegionCallback {
                override fun onCreate(offlineRegion: OfflineRegion) {
                    offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
                        override fun onStatusChanged(status: OfflineRegionStatus) { downloaded = status.isComplete }
                        override fun onError(error: org.maplibre.android.offline.OfflineRegionError) = throw AssertionError(error.message)
                        override fun mapboxTileCountLimitExceeded(limit: Long) = Unit
                    })
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                }
                override fun onError(error: String) = throw AssertionError(error)
            })
        // Polls until the region's observer reports that the download is complete.
        waitFor("the other site's region downloaded") { downloaded }

        val progress = mutableListOf<Double>()
        val offline = PTRMapOfflineManager(context)
        offline.createOfflineRegion(map, site, object : PTRMapOfflineManager.PTRMapOfflineUpdateListener {
            override fun onProgress(percent: Double) { progress += percent }
            override fun onError(error: String?) = throw AssertionError(error)
        })
        waitFor("the region downloaded") { progress.lastOrNull() == 100.0 }
        // Only one region remains, and it carries the exact site name, so the region with the
        // longer name was replaced, not reused.
        assertEquals("ptr_site_${site.identifier}", offline.convertRegionName(regions().single().metadata))
    }

    @Test
    fun aStyleThatCannotBeFetchedReportsTheError() {
        startWidget()
        val site = harbour(Pointr.getPointr()!!)
        // With the test server stopped the style cannot be fetched, and any progress report would
        // throw.
        cloud.stop()
        val errors = mutableListOf<String?>()
        PTRMapOfflineManager(context).createOfflineRegion(map, site, object : PTRMapOfflineManager.PTRMapOfflineUpdateListener {
            override fun onProgress(percent: Double) = throw AssertionError("progress $percent")
            override fun onError(error: String?) { errors += error }
        })
        waitFor("the download error") { errors.isNotEmpty() }
        // One error is reported, and its message is not empty.
        assertTrue(errors.single()!!.isNotEmpty())
    }
}
