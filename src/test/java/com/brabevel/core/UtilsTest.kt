/*
 * Checks unit conversion, distance and bearing between points, angle arithmetic and review-count
 * formatting, each against a number worked out by hand.
 */
package com.brabevel.core

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.Utils
import com.brabevel.core.util.extensions.formatReviewNumber
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.NumberFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun distanceBearingUnitsAndAngles() {
        // 100 m divided by 0.3048 is 328.084 ft, and 3218.688 m is exactly two miles of 1609.344
        // m.
        assertEquals(328.084, Utils.convertMetersToFeet(100.0), 0.001)
        assertEquals(2.0, Utils.convertMetersToMiles(3218.688), 1e-9)

        // North, then east: bearings in radians clockwise from north.
        val from = GeoPoint(51.5000, -0.1000)
        val north = Utils.computeDistanceAndBearing(from, GeoPoint(51.5010, -0.1000))
        // A step of 0.001° in latitude is about 111.2 m. The same step in longitude at 51.5°
        // shrinks by cos 51.5°, about 0.622, to 69.2 m.
        assertEquals(111.2, north.distance, 0.1)
        assertEquals(0.0, north.initialBearing, 1e-9)
        val east = Utils.computeDistanceAndBearing(from, GeoPoint(51.5000, -0.0990))
        assertEquals(69.2, east.distance, 0.1)
        assertEquals(Math.PI / 2, east.initialBearing, 1e-3)
        assertEquals(Math.PI / 2, east.finalBearing, 1e-3)

        // The shortest turn, across south.
        assertEquals(2 * Math.PI - 6.0, Utils.getAngleChangeInRadians(3.0, -3.0), 1e-9)
        // 3π/2 folds into the range around zero as -π/2.
        assertEquals(-Math.PI / 2, Utils.normalizeAngleInRadians(3 * Math.PI / 2), 1e-9)
        // -π/2 is -90°, which maps to 270° for MapLibre.
        assertEquals(270.0, Utils.mapAngleFromSDKToMaplibre(-Math.PI / 2), 1e-9)
    }

    @Test
    fun aPoiWithNoReviewsShowsZero() {
        // Zero reviews format as "0" rather than an empty string.
        assertEquals("0", NumberFormat.getInstance(Locale.UK).formatReviewNumber(0))
    }
}
