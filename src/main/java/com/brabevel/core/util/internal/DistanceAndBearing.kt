/*
 * Holds a distance with initial and final bearings, a value type referenced by native geometry
 * code.
 */
package com.brabevel.core.util.internal

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.JniAccess

@JniAccess(source = ["GeometricAlgorithms.cpp"], method = ["Java_com_brabevel_core_util_Utils_computeDistanceAndBearing0"])
data class DistanceAndBearing(val distance: Double,
                                       val initialBearing: Double,
                                       val finalBearing: Double) {
    companion object {
        init {
            // Runs when the class initializes, so the native library is loaded first.
            Pointr.loadLibrary()
        }
    }
}
