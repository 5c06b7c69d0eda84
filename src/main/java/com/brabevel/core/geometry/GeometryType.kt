package com.brabevel.core.geometry

/**
 * The Enum used to represent the geometry type.
 */
enum class GeometryType {
    /**
     * One constant for each kind of geometry reported by Geometry.type.
     */
    Point,
    Polygon,
    MultiPolygon,
    Circle,
    LineString,
    MultiPoint,
    MultiLineString,
    GeometryCollection
}
