/*
 * Lists the allowed integer values for a performance mode, checked only at compile time by the
 * IntDef lint rule.
 */
package com.brabevel.core.management.models

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(value = [PerformanceMode.UNKNOWN, PerformanceMode.HIGH_PERFORMANCE, PerformanceMode.BATTERY_SAVING])
annotation class PerformanceMode {
    companion object {
        const val UNKNOWN = 0
        const val HIGH_PERFORMANCE = 1
        const val BATTERY_SAVING = 2
    }
}
