/*
 * Checks that loading a site's content is reported to data manager listeners and also fills the
 * POI manager, and that it fetches the site's content from the fake cloud. Both managers report no
 * content before the load.
 */
package com.brabevel.core

import com.brabevel.core.management.DataManager
import com.brabevel.core.management.models.Site
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DataManagerTest : SiteTestBase() {

    @Test
    fun loadDataForSiteTellsListenersWhenReady() {
        val pointr = runningPointr()
        val site = harbour(pointr)
        val dataManager = pointr.dataManager!!
        assertFalse(dataManager.isSiteContentReady(site))
        assertFalse(pointr.poiManager!!.hasContentForSite(site))
        val ready = CompletableFuture<Site>()
        // The future is completed from the listener, so get() below waits up to 5 seconds for the
        // ready event.
        dataManager.addListener(object : DataManager.Listener {
            override fun onDataManagerReadyForSite(site: Site) {
                ready.complete(site)
            }
        })

        dataManager.loadDataForSite(site)

        assertEquals(site, ready.get(5, TimeUnit.SECONDS))
        assertTrue(dataManager.isSiteContentReady(site))
        assertTrue(pointr.poiManager!!.hasContentForSite(site))
        // The fake cloud records each request as "METHOD path", so this checks the site's content
        // was fetched by its identifier.
        assertTrue(cloud.requests.contains("GET /content/sites/5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17"))
    }
}
