/*
 * Fetches the data type from native code through the params' shared pointer each time it is
 * invoked.
 */
package com.brabevel.core

import com.brabevel.core.management.models.DataType
import com.brabevel.core.performance.PerformanceMeasurementParams

internal class DataTypeGetter(private val params: PerformanceMeasurementParams): () -> DataType {

    override fun invoke(): DataType {
        return params.getDataType0(params.cppSharedPtr)
    }
}
