/*
 * Reads the string data from native code through the params' shared pointer on each call.
 */
package com.brabevel.core

import com.brabevel.core.performance.PerformanceMeasurementParams

internal class PerformanceStringDataGetter(private val params: PerformanceMeasurementParams): () -> String? {

    override fun invoke(): String? {
        return params.getStringData0(params.cppSharedPtr)
    }
}
