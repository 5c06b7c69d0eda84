/*
 * Reads the building id from native code through the params' shared pointer, only when invoked.
 */
package com.brabevel.core

import com.brabevel.core.performance.PerformanceMeasurementParams

internal class PerformanceBuildingIdGetter(private val params: PerformanceMeasurementParams): () -> String? {

    override fun invoke(): String? {
        return params.getBuildingId0(params.cppSharedPtr)
    }
}
