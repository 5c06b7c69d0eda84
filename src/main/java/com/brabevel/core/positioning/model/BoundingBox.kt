package com.brabevel.core.positioning.model

/**
 * Latitude and longitude bounds of a geometry, in degrees.
 */
open class BoundingBox(
    open val northLatitude: Double,
    open val eastLongitude: Double,
    open val southLatitude: Double,
    open val westLongitude: Double
)
