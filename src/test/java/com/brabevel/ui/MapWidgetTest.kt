/*
 * Checks that a started widget's map loaded its style from the test server at the site's style
 * path built on cloud.baseUrl(). It also checks that the style holds the POI symbol layer and the
 * custom features source that other tests query by these names.
 */
package com.brabevel.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapWidgetTest : WidgetTestBase() {

    @Test
    fun widgetStartsAndItsMapLoadsTheSiteStyle() {
        startWidget()
        val style = map.style!!
        assertEquals(cloud.baseUrl() + "/content/sites/5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17/style.json", style.uri)
        assertNotNull(style.getLayer("symbol_pois_ptr"))
        assertNotNull(style.getSource("source_custom_features_ptr"))
    }
}
