/*
 * Defines the integer app-lifecycle states, checked at compile time through IntDef, plus a helper
 * that turns a state into its name for logging.
 */
package com.brabevel.core.management.models

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(PointrAppState.UNKNOWN, PointrAppState.LAUNCHING, PointrAppState.FOREGROUND, PointrAppState.BACKGROUND)
annotation class PointrAppState {
    companion object {
        const val UNKNOWN = 0
        const val LAUNCHING = 1
        const val FOREGROUND = 2
        const val BACKGROUND = 3

        /**
         * Any integer outside the four states, such as 7, also yields "UNKNOWN".
         */
        fun toString(@PointrAppState state: Int) = when (state) {
            UNKNOWN -> "UNKNOWN"
            LAUNCHING -> "LAUNCHING"
            FOREGROUND -> "FOREGROUND"
            BACKGROUND -> "BACKGROUND"
            else -> "UNKNOWN"
        }
    }
}
