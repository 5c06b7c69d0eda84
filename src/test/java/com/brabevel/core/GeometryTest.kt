/*
 * Checks the geometry types built from coordinates and from GeoJSON: type tags, distances,
 * containment tests, bounding boxes and the enclosing circle. The expected numbers use about
 * 111195 m per degree of latitude. Coordinates are given as (lat, lon) in constructors and as
 * [lon, lat] in GeoJSON. The same square appears in both forms, once with a hole and once without,
 * so one point gives opposite containment results.
 */
package com.brabevel.core

import com.brabevel.core.geometry.GeoCircle
import com.brabevel.core.geometry.GeoMultiPolygon
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geometry.GeoPolygon
import com.brabevel.core.geometry.Geometry
import com.brabevel.core.geometry.GeometryCollection
import com.brabevel.core.geometry.GeometryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryTest {

    @Test
    fun pointsCirclesAndPolygonsFromCoordinatesAndGeoJson() {
        val point = GeoPoint(51.5003, -0.1001)
        assertEquals(GeometryType.Point, point.type)
        assertEquals(51.5003, point.lat, 1e-12)
        // A thousandth of a degree north is about 111 m.
        assertEquals(111.2, point.distanceTo(GeoPoint(51.5013, -0.1001)), 0.1)

        val circle = GeoCircle(51.5003, -0.1001, 50.0)
        assertEquals(GeometryType.Circle, circle.type)
        // 0.0003 degrees north is about 33.4 m, inside the 50 m radius. 0.0005 degrees is about
        // 55.6 m, outside it.
        assertTrue(circle.isInside(GeoPoint(51.5006, -0.1001)))
        assertFalse(circle.isInside(GeoPoint(51.5008, -0.1001)))
        // The north edge is the center plus the radius in degrees: 51.5003 + 50 / 111195 ≈
        // 51.50074966.
        assertEquals(51.5003 + 50 / 111195.0, circle.boundingBox.northLatitude, 1e-6)

        // A square with a square hole, from coordinates.
        val square = GeoPolygon(
            listOf(GeoPoint(51.500, -0.101), GeoPoint(51.501, -0.101), GeoPoint(51.501, -0.100), GeoPoint(51.500, -0.100)),
            listOf(listOf(GeoPoint(51.5004, -0.1006), GeoPoint(51.5006, -0.1006), GeoPoint(51.5006, -0.1004), GeoPoint(51.5004, -0.1004))))
        assertEquals(GeometryType.Polygon, square.type)
        // This point lies in the outer square but south of the hole, which spans latitudes 51.5004
        // to 51.5006, so it counts as inside.
        assertTrue(square.isInside(GeoPoint(51.5002, -0.1008)))
        // This point lies in the hole, so it is outside the polygon even though it is within the
        // outer ring.
        assertFalse(square.isInside(GeoPoint(51.5005, -0.1005)))
        assertEquals(1, square.inners.size)
        val box = square.boundingBox
        // The box reads north, east, south, west. The hole does not change it.
        assertEquals(listOf(51.501, -0.100, 51.500, -0.101), listOf(box.northLatitude, box.eastLongitude, box.southLatitude, box.westLongitude))
        val enclosing = square.enclosingCircle
        // The center's latitude is the midpoint 51.5005, and the radius equals the distance from
        // the center to a corner, within 0.01 m.
        assertEquals(51.5005, enclosing.center.lat, 1e-9)
        assertEquals(enclosing.center.distanceTo(GeoPoint(51.500, -0.101)), enclosing.radius, 0.01)

        // The same square from GeoJSON ([lon, lat]), inside a collection with a point.
        val json = """{"type":"GeometryCollection","geometries":[
            {"type":"Polygon","coordinates":[[[-0.101,51.500],[-0.101,51.501],[-0.100,51.501],[-0.100,51.500],[-0.101,51.500]]]},
            {"type":"Point","coordinates":[-0.090,51.510]}]}"""
        val collection = GeometryCollection(json)
        assertEquals(GeometryType.GeometryCollection, collection.type)
        assertEquals(listOf(GeometryType.Polygon, GeometryType.Point), collection.geometries.map { it.type })
        // The same point that fell in the hole above counts as inside here, because this square
        // has no hole.
        assertTrue(collection.isInside(GeoPoint(51.5005, -0.1005)))
        // The north edge comes from the point at 51.510, so the collection's box spans all its
        // members.
        assertEquals(51.510, collection.boundingBox.northLatitude, 1e-12)
        val parsed = Geometry.fromJson("""{"type":"MultiPolygon","coordinates":[[[[-0.101,51.500],[-0.101,51.501],[-0.100,51.501]]]]}""")
        assertTrue(parsed is GeoMultiPolygon)
        // The ring is left unclosed, and its outer list keeps exactly the 3 points given.
        assertEquals(3, (parsed as GeoMultiPolygon).polygons.single().outer.size)
        // A Feature whose Point has a radius property parses as a Circle, not as a Point.
        assertEquals(GeometryType.Circle, Geometry.fromJson(
            """{"type":"Feature","geometry":{"type":"Point","coordinates":[-0.1001,51.5003]},"properties":{"radius":5}}""").type)
    }
}
