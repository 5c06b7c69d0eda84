/*
 * Reads the process name from native code through the params' shared pointer on each call.
 */
package com.brabevel.core

import com.brabevel.core.performance.PerformanceMeasurementParams

internal class PerformanceProcessNameGetter(private val params: PerformanceMeasurementParams): () -> String? {

    override fun invoke(): String? {
        return params.getProcessName0(params.cppSharedPtr)
    }
}
