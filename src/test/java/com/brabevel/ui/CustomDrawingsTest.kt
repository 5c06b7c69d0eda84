/*
 * Drives the map fragment's custom layer and feature calls and checks their effect on the map
 * style. Every call reports through one shared completion that appends its success flag and
 * message to results. The completed helper turns each asynchronous call into a returned pair.
 * Custom features are read back from the custom features GeoJSON source by their "fid" property.
 */
package com.brabevel.ui

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.positioning.model.Position
import com.brabevel.ui.map.models.PTRMapCircleLayer
import com.brabevel.ui.map.models.PTRMapLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomDrawingsTest : WidgetTestBase() {

    /**
     * Holds every completion in arrival order across the whole test.
     */
    private val results = mutableListOf<Pair<Boolean, String>>()
    private val completion: (Boolean, String) -> Unit = { ok, message -> results += ok to message }

    /**
     * The count is taken before the call, so a completion delivered during call() still counts.
     * For example, with 2 results already stored, the helper waits for a third and returns it.
     */
    private fun completed(call: () -> Unit): Pair<Boolean, String> {
        val count = results.size
        call()
        waitFor("the completion") { results.size > count }
        return results.last()
    }

    /**
     * Queries every feature of the source, with no filter, and maps each one to its "fid"
     * property.
     */
    private fun customFeatureIds() = map.style!!.getSourceAs<GeoJsonSource>("source_custom_features_ptr")!!
        .querySourceFeatures(null).map { it.getStringProperty("fid") }

    @Test
    fun layersAndFeaturesReachTheMapsLayersAndSource() {
        startWidget()
        val fragment = widget.mapFragment!!
        // The layer is stored in the style under an internal identifier derived from the public
        // name "pins", so the style checks use that identifier.
        val layerId = PTRMapLayer.getInternalIdentifier("pins")

        assertEquals(true, completed { fragment.addLayer(PTRMapCircleLayer("pins"), completion) }.first)
        assertNotNull(map.style!!.getLayer(layerId))

        val point = GeoPoint(51.50010, -0.09990)
        val pin = PTRFeature(name = "Pin", typeCode = "pin", geometry = point, position = Position(point, widget.site!!))
        assertEquals(true, completed { fragment.addFeatures(listOf(pin), "pins", completion) }.first)
        assertEquals(listOf(pin.identifier), customFeatureIds())
        // Adding it again changes nothing, and says so.
        assertEquals(false to "No new features added", completed { fragment.addFeatures(listOf(pin), "pins", completion) })

        // Removing the feature empties the source again.
        assertEquals(true, completed { fragment.removeFeatures(listOf(pin), completion) }.first)
        assertEquals(emptyList<String>(), customFeatureIds())

        // Removing the layer by its public name takes the internal layer out of the style.
        assertEquals(true, completed { fragment.removeLayer("pins", completion) }.first)
        assertNull(map.style!!.getLayer(layerId))
    }
}
