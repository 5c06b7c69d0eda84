/*
 * Declares the two wayfinding modes as integer constants under an IntDef annotation, so lint
 * restricts annotated Int values to them, and maps each to its name.
 */
package com.brabevel.ui.map.models

import androidx.annotation.IntDef
import androidx.annotation.Keep

@Retention(AnnotationRetention.RUNTIME)
@IntDef(
    PTRMapWayfindingMode.DYNAMIC,
    PTRMapWayfindingMode.HYBRID
)
@Keep
annotation class PTRMapWayfindingMode {
    companion object {

        const val DYNAMIC = 1

        const val HYBRID = 2

        /**
         * Null or any value outside the two constants gives an empty string.
         */
        fun toString(@PTRMapWayfindingMode mode: Int?): String {
            return when (mode) {
                DYNAMIC -> "DYNAMIC"
                HYBRID -> "HYBRID"
                else -> ""
            }
        }
    }
}
