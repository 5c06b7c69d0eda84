package com.brabevel.core

import com.brabevel.core.performance.PerformanceMeasurementParams

/**
 * Queries the data type natively on each call, using the params' own pointer.
 */
internal class PerformanceDataTypeGetter(private val params: PerformanceMeasurementParams): () -> PerformanceDataType {

    override fun invoke(): PerformanceDataType {
        return params.getDataType0(params.cppSharedPtr)
    }
}
