/*
 * Checks how the configuration manager layers settings from the harbour fixture. A global value, a
 * site override and two building overrides are read first. Then a runtime diff that sets only the
 * wayfinding mode is applied. The diff must change the global and building values and notify
 * listeners, while the site's own override stays in place.
 */
package com.brabevel.core

import com.brabevel.core.configuration.MutableConfiguration
import com.brabevel.core.management.ConfigurationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest : SiteTestBase() {

    @Test
    fun globalSiteAndBuildingSectionsReadAndUpdatedAtRuntime() {
        val configurationManager = runningPointr().getConfigurationManager()!!

        // Turn directions are off globally but on for this site, so the site section overrides the
        // global one.
        assertFalse(configurationManager.globalConfiguration.wayfindingConfiguration.areTurnDirectionsEnabled)
        assertTrue(configurationManager.getSiteConfiguration("5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17").wayfindingConfiguration.areTurnDirectionsEnabled)
        // The two buildings of one site read different thresholds, 5 and 15, so each building
        // section is read separately.
        assertEquals(5f, configurationManager.getBuildingConfiguration("bld-south").wayfindingConfiguration.dynamicToStaticSwitchThreshold)
        assertEquals(15f, configurationManager.getBuildingConfiguration("bld-north").wayfindingConfiguration.dynamicToStaticSwitchThreshold)

        // The listener is added before the update, and the latch lets the test wait up to 5
        // seconds for the notice.
        val updated = CountDownLatch(1)
        configurationManager.addListener(object : ConfigurationManager.Listener {
            override fun onConfigurationUpdate() {
                updated.countDown()
            }
        })
        val diff = MutableConfiguration()
        // The diff sets only the wayfinding mode, so the other settings are expected to stay as
        // loaded.
        diff.wayfindingConfiguration.setWayfindingMode(1)
        configurationManager.updateRuntimeConfiguration(diff)

        assertTrue(updated.await(5, TimeUnit.SECONDS))
        assertEquals(1, configurationManager.globalConfiguration.wayfindingConfiguration.wayfindingMode)
        // The runtime value also reaches the building level, since the south building's mode reads
        // 1 as well.
        assertEquals(1, configurationManager.getBuildingConfiguration("bld-south").wayfindingConfiguration.wayfindingMode)
        assertTrue(configurationManager.getSiteConfiguration("5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17").wayfindingConfiguration.areTurnDirectionsEnabled)
    }
}
