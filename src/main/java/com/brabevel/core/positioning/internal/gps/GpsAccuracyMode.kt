/*
 * Defines the int codes for GPS accuracy modes, checked at compile time through @IntDef, and maps
 * them onto Play services location priorities. toPriority pairs the modes two by two into
 * high-accuracy, balanced and low-power priorities. Any other code, including UNKNOWN and
 * SIGNIFICANT_ONLY, becomes passive.
 */
package com.brabevel.core.positioning.internal.gps

import androidx.annotation.IntDef
import com.google.android.gms.location.Priority

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    GpsAccuracyMode.UNKNOWN,
    GpsAccuracyMode.BEST_FOR_NAVIGATION,
    GpsAccuracyMode.BEST,
    GpsAccuracyMode.TEN_METERS,
    GpsAccuracyMode.HUNDRED_METERS,
    GpsAccuracyMode.KM,
    GpsAccuracyMode.THREE_KM,
    GpsAccuracyMode.SIGNIFICANT_ONLY
)
internal annotation class GpsAccuracyMode {
    companion object {
        const val UNKNOWN = 0
        const val BEST_FOR_NAVIGATION = 1
        const val BEST = 2
        const val TEN_METERS = 3
        const val HUNDRED_METERS = 4
        const val KM = 5
        const val THREE_KM = 6
        const val SIGNIFICANT_ONLY = 7

        /**
         * Converts a [GpsAccuracyMode] int to a [LocationRequest] priority value.
         */
        @JvmStatic
        fun toPriority(@GpsAccuracyMode gpsAccuracyMode: Int): Int {
            // Example: TEN_METERS (3) and HUNDRED_METERS (4) both give balanced power accuracy.
            return when (gpsAccuracyMode) {
                BEST_FOR_NAVIGATION, BEST -> Priority.PRIORITY_HIGH_ACCURACY
                TEN_METERS, HUNDRED_METERS -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
                KM, THREE_KM -> Priority.PRIORITY_LOW_POWER
                else -> Priority.PRIORITY_PASSIVE
            }
        }

        /**
         * Builds labels for log messages; the passive priority and any unrecognised value both
         * read as UNKNOWN.
         */
        @JvmStatic
        fun getPriorityName(priority: Int): String {
            return when (priority) {
                Priority.PRIORITY_HIGH_ACCURACY -> "HIGH_ACCURACY"
                Priority.PRIORITY_BALANCED_POWER_ACCURACY -> "BALANCED_POWER_ACCURACY"
                Priority.PRIORITY_LOW_POWER -> "LOW_POWER"
                else -> "UNKNOWN"
            }
        }
    }
}
