/*
 * Converts core geometry models into MapLibre GeoJSON features. The mapboxFeature property
 * dispatches on the geometry type and hands off to the point, line string and polygon builders
 * below, recursing for geometry collections. Every coordinate is passed as longitude then
 * latitude, the GeoJSON order. invalidFeature builds a point feature at longitude 0, latitude 0
 * with a random id.
 */
package com.brabevel.ui.util.extensions

import com.google.gson.JsonObject
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoCircle
import com.brabevel.core.geometry.GeoLineString
import com.brabevel.core.geometry.GeoMultiLineString
import com.brabevel.core.geometry.GeoMultiPoint
import com.brabevel.core.geometry.GeoMultiPolygon
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geometry.GeoPolygon
import com.brabevel.core.geometry.Geometry
import com.brabevel.core.geometry.GeometryCollection
import com.brabevel.core.geometry.GeometryType
import com.brabevel.ui.map.models.PTRMapFeature
import exceptions.UnknownSourceTypeException
import java.util.UUID

fun PTRFeature.getMapFeature(layerId: String) = PTRMapFeature(this, layerId)

/**
 * Any geometry type without a branch in this when throws UnknownSourceTypeException.
 */
val Geometry.mapboxFeature: org.maplibre.geojson.Feature
    get() = when (type) {
        // Point and circle features get an empty property object and a fresh random UUID as id, so
        // two calls on the same geometry give different ids; the other branches set no id.
        GeometryType.Point -> org.maplibre.geojson.Feature.fromGeometry(getMapboxPoint(this as GeoPoint), JsonObject(), UUID.randomUUID().toString())
        GeometryType.Polygon -> org.maplibre.geojson.Feature.fromGeometry(getMapboxPolygon(this as GeoPolygon))
        GeometryType.MultiPolygon -> {
            val mappedPolygons = (this as GeoMultiPolygon).polygons.map { getMapboxPolygon(it) }
            org.maplibre.geojson.Feature.fromGeometry(org.maplibre.geojson.MultiPolygon.fromPolygons(mappedPolygons))
        }
        GeometryType.Circle -> {
            val geo = (this as GeoCircle)

            // The circle itself is passed as the centre point, and its radius is stored under the
            // circleRadiusKey property, since GeoJSON has no circle geometry.
            org.maplibre.geojson.Feature.fromGeometry(getMapboxPoint(this), JsonObject(), UUID.randomUUID().toString()).apply {
                addNumberProperty("circleRadiusKey", geo.radius)
            }
        }
        GeometryType.LineString -> org.maplibre.geojson.Feature.fromGeometry(getMapboxLineString(this as GeoLineString))
        GeometryType.MultiPoint -> {
            val mappedMultiPoints = (this as GeoMultiPoint).points.map { getMapboxPoint(it) }
            org.maplibre.geojson.Feature.fromGeometry(org.maplibre.geojson.MultiPoint.fromLngLats(mappedMultiPoints))
        }
        GeometryType.MultiLineString -> {
            val mappedMultiLineStrings = (this as GeoMultiLineString).multiLineString.map { getMapboxLineString(it) }
            org.maplibre.geojson.Feature.fromGeometry(org.maplibre.geojson.MultiLineString.fromLineStrings(mappedMultiLineStrings))
        }
        GeometryType.GeometryCollection -> {
            // Each child goes through mapboxFeature and only its geometry is kept, so nested
            // collections recurse and child ids or properties are dropped; an unsupported child
            // type throws here too.
            val mappedGeometryCollection = (this as GeometryCollection).geometries.map { it.mapboxFeature.geometry() }
            org.maplibre.geojson.Feature.fromGeometry(org.maplibre.geojson.GeometryCollection.fromGeometries(mappedGeometryCollection))
        }
        else -> throw UnknownSourceTypeException()
    }

fun getMapboxLineString(geoLineString: GeoLineString): org.maplibre.geojson.LineString = org.maplibre.geojson.LineString.fromLngLats(geoLineString.points.map { org.maplibre.geojson.Point.fromLngLat(it.lon, it.lat) })

fun getMapboxPoint(geoPoint: GeoPoint): org.maplibre.geojson.Point = org.maplibre.geojson.Point.fromLngLat(geoPoint.lon, geoPoint.lat)

/**
 * The outer ring becomes the shell and each entry in inners becomes a hole, in the same order;
 * rings are passed as given, not closed or reoriented here.
 */
fun getMapboxPolygon(polygon: GeoPolygon): org.maplibre.geojson.Polygon = org.maplibre.geojson.Polygon.fromOuterInner(
    org.maplibre.geojson.LineString.fromLngLats(polygon.outer.map { org.maplibre.geojson.Point.fromLngLat(it.lon, it.lat) }),
    polygon.inners.map { inner ->
        org.maplibre.geojson.LineString.fromLngLats(
            inner.map { org.maplibre.geojson.Point.fromLngLat(it.lon, it.lat) })
    }
)

fun invalidFeature(): org.maplibre.geojson.Feature = org.maplibre.geojson.Feature.fromGeometry(org.maplibre.geojson.Point.fromLngLat(0.0, 0.0), JsonObject(), UUID.randomUUID().toString())
