/*
 * Reads the site id from native code through the params' shared pointer on each call.
 */
package com.brabevel.core

import com.brabevel.core.performance.PerformanceMeasurementParams

internal class PerformanceSiteIdGetter(private val params: PerformanceMeasurementParams): () -> String? {

    override fun invoke(): String? {
        return params.getSiteId0(params.cppSharedPtr)
    }
}
