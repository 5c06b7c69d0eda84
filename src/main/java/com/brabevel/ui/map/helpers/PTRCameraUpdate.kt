/*
 * A MapLibre CameraUpdate in which every field is optional. getCameraPosition starts from the
 * map's current target when none is set. Bearing and padding are applied only when non-null, and
 * tilt and zoom only when they fall in range. The -1.0 defaults therefore leave tilt and zoom out
 * of the builder. equals and hashCode cover all five fields, with padding compared by content, so
 * updates holding the same values are equal and hash alike.
 */
package com.brabevel.ui.map.helpers

import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

class PTRCameraUpdate(
    var bearing: Double? = null,
    var target: LatLng? = null,
    var tilt: Double = -1.0,
    var zoom: Double = -1.0,
    var padding: DoubleArray? = null,
) : CameraUpdate {

    override fun getCameraPosition(maplibreMap: MapLibreMap): CameraPosition? {
        val builder = CameraPosition.Builder()
        // Builder methods return the builder itself. So for a non-null target this call sets the
        // target and the fallback is skipped.
        if (target == null || builder.target(target) == null) {
            builder.target(maplibreMap.cameraPosition.target)
        }
        if (bearing != null) {
            builder.bearing(bearing!!)
        }
        // Example: a tilt of 75, or the default -1.0, is not passed to the builder.
        if (tilt <= 60 && tilt >= 0) {
            builder.tilt(tilt)
        }
        // Zoom is accepted only from 0 to 25.5.
        if (zoom <= 25.5 && zoom >= 0) {
            builder.zoom(zoom)
        }
        if (padding != null) {
            builder.padding(padding!!)
        }
        return builder.build()
    }

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) {
            return true
        }
        if (`object` == null || PTRCameraUpdate::class.java != `object`::class.java) {
            return false
        }
        val that = `object` as PTRCameraUpdate
        if (that.bearing != bearing) {
            return false
        }
        if (that.tilt != tilt) {
            return false
        }
        if (that.zoom != zoom) {
            return false
        }
        // A null target equals only a null target; otherwise LatLng.equals decides.
        return if (if (target == null) target != that.target else !target!!.equals(that.target)) {
            // contentEquals counts two null arrays as equal and compares the elements of non-null
            // ones.
            false
        } else padding.contentEquals(that.padding)
    }

    override fun hashCode(): Int {
        var temp: Long
        var result = if (bearing != null) bearing.hashCode() else 0
        result = 31 * result + (target?.hashCode() ?: 0)
        // Folds the 64 bits of the double into an int, as Double.hashCode does.
        temp = java.lang.Double.doubleToLongBits(tilt)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(zoom)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        // Content-based and 0 for null, which matches contentEquals in equals.
        result = 31 * result + java.util.Arrays.hashCode(padding)
        return result
    }

    override fun toString(): String {
        val paddingString = padding.contentToString()
        return ("CameraPositionUpdate{"
                + "bearing=" + bearing
                + ", target=" + target
                + ", tilt=" + tilt
                + ", zoom=" + zoom
                + ", padding=" + paddingString
                + "}")
    }
}
