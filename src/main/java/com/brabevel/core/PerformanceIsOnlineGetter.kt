/*
 * Reads the online flag from native code through the params' shared pointer on each call.
 */
package com.brabevel.core

import com.brabevel.core.performance.PerformanceMeasurementParams

internal class PerformanceIsOnlineGetter(private val params: PerformanceMeasurementParams): () -> Boolean {

    override fun invoke(): Boolean {
        return params.getIsOnline0(params.cppSharedPtr)
    }
}
