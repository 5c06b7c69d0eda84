package com.brabevel.ui.map.models

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.BoundingBox
import org.maplibre.android.geometry.LatLngBounds

/**
 * Data class, so equality and hashCode depend only on the four coordinates.
 */
data class PTRMapViewBounds(
    override val northLatitude: Double,
    override val eastLongitude: Double,
    override val southLatitude: Double,
    override val westLongitude: Double
) : BoundingBox(northLatitude, eastLongitude, southLatitude, westLongitude) {

        /**
         * Built eagerly at construction. The spans, union and intersect all delegate to it.
         */
        internal val latLngBounds = LatLngBounds.from(
                northLatitude,
                eastLongitude,
                southLatitude,
                westLongitude
        )
        /**
         * Returns the latitude span
         */
        val latitudeSpan by lazy { latLngBounds.latitudeSpan }
        /**
         * Returns the longitude span
         */
        val longitudeSpan by lazy { latLngBounds.longitudeSpan }

        companion object {
            internal fun ofLatLngBounds(latLngBounds: LatLngBounds) =
                PTRMapViewBounds(
                    northLatitude = latLngBounds.latitudeNorth,
                    eastLongitude = latLngBounds.longitudeEast,
                    southLatitude = latLngBounds.latitudeSouth,
                    westLongitude = latLngBounds.longitudeWest)

            // Check if a bounding box is within the valid range of latitude [-90,90] and longitude [-180,180]
            fun checkBoundingBoxRange(boundingBox: BoundingBox): Boolean {

                // Limits are inclusive, so a latitude of exactly 90.0 passes and 90.1 fails. North
                // is not compared with south, and east is not compared with west.
                return !(boundingBox.northLatitude > 90.0) &&
                        !(boundingBox.northLatitude < -90.0) &&
                        !(boundingBox.southLatitude > 90.0) &&
                        !(boundingBox.southLatitude < -90.0) &&
                        !(boundingBox.eastLongitude > 180.0) &&
                        !(boundingBox.eastLongitude < -180.0) &&
                        !(boundingBox.westLongitude > 180.0) &&
                        !(boundingBox.westLongitude < -180.0)
            }

            /**
             * @param site the site that needs to be in the bounds
             * @return a [PTRMapViewBounds] instance which always contains site's bounding box or null if the site has an invalid range bounding box
             */
            fun ofSite(site: Site): PTRMapViewBounds?
            {
                // Out-of-range coordinates give null instead of bounds.
                val boundingBox = site.geometry.boundingBox

                if (!checkBoundingBoxRange(boundingBox)) {
                    return null
                }

                return PTRMapViewBounds(
                    northLatitude = boundingBox.northLatitude,
                    eastLongitude = boundingBox.eastLongitude,
                    southLatitude = boundingBox.southLatitude,
                    westLongitude = boundingBox.westLongitude
                )
            }


            /**
             * @param building the building that needs to be in the bounds
             * @return a [PTRMapViewBounds] instance which always contains building's bounding box or null if this building has an invalid range bounding box
             */
            fun ofBuilding(building: Building): PTRMapViewBounds? {

                // Out-of-range coordinates give null instead of bounds.
                val boundingBox = building.geometry.boundingBox

                if (!checkBoundingBoxRange(boundingBox)) {
                    return null
                }

                return PTRMapViewBounds(
                    northLatitude = boundingBox.northLatitude,
                    eastLongitude = boundingBox.eastLongitude,
                    southLatitude = boundingBox.southLatitude,
                    westLongitude = boundingBox.westLongitude
                )
            }
        }

        /**
         * Returns the smallest [PTRMapViewBounds] that includes this [PTRMapViewBounds] and [other]
         */
        fun union(other: PTRMapViewBounds): PTRMapViewBounds {
            // The result comes from LatLngBounds.union and is rebuilt as a new instance. Neither
            // operand changes.
            val latLngBounds = this.latLngBounds.union(other.latLngBounds)
            return PTRMapViewBounds(
                northLatitude = latLngBounds.latitudeNorth,
                eastLongitude = latLngBounds.longitudeEast,
                southLatitude = latLngBounds.latitudeSouth,
                westLongitude = latLngBounds.longitudeWest
            )
        }

    /**
     * Returns the intersection of this [PTRMapViewBounds] and [other]
     */
    fun intersect(other: PTRMapViewBounds): PTRMapViewBounds? {
        // LatLngBounds.intersect returns null when the boxes do not overlap, and that null is
        // passed straight through.
        val latLngBounds = this.latLngBounds.intersect(other.latLngBounds) ?: return null
        return PTRMapViewBounds(
            northLatitude = latLngBounds.latitudeNorth,
            eastLongitude = latLngBounds.longitudeEast,
            southLatitude = latLngBounds.latitudeSouth,
            westLongitude = latLngBounds.longitudeWest
        )

    }
}
