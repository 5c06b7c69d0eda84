/*
 * Parses deep-link URLs into map widget actions from their query parameters. The test needs no
 * running SDK instance. Parameter a chooses the action: "maps" gives a focus action and
 * "wayfinding" gives a wayfinding action. The location is a POI when p or dp is present and a
 * level when b and l are present. A link without a t parameter yields no action.
 */
package com.brabevel.core

import com.brabevel.core.management.models.deeplink.PTRDeepLink
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @Test
    fun deepLinkUrlBecomesMapWidgetAction() {
        val poi = PTRDeepLink("https://maps.harbour.test/link?t=tok1&s=HARBOUR&a=maps&p=N-G-01").action as PTRMapWidgetFocusAction
        val poiLocation = poi.location as PTRMapWidgetPoiLocation
        // Each expected PTRIdentifier is built with true as its second argument for ids taken
        // straight from the link.
        assertEquals(PTRIdentifier("HARBOUR", true), poiLocation.siteId)
        assertEquals(PTRIdentifier("N-G-01", true), poiLocation.poiId)

        val level = PTRDeepLink("https://maps.harbour.test/link?t=tok1&s=HARBOUR&a=maps&b=SOUTH&l=-1").action as PTRMapWidgetFocusAction
        val levelLocation = level.location as PTRMapWidgetLevelLocation
        // The level index is read as a signed integer, so l=-1 gives -1.
        assertEquals(-1, levelLocation.levelIndex)

        // With a=wayfinding, the dp parameter becomes the route's destination POI.
        val route = PTRDeepLink("https://maps.harbour.test/link?t=tok1&s=HARBOUR&a=wayfinding&dp=S-G-01").action
        assertTrue(route is PTRMapWidgetWayfindingAction)
        assertEquals(PTRIdentifier("S-G-01", true), ((route as PTRMapWidgetWayfindingAction).destination as PTRMapWidgetPoiLocation).poiId)

        // Without a token the link is not valid.
        assertNull(PTRDeepLink("https://maps.harbour.test/link?s=HARBOUR&a=maps").action)
    }
}
