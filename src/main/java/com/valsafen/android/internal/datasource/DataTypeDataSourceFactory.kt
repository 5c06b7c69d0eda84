package com.valsafen.android.internal.datasource

import androidx.media3.common.C
import androidx.media3.datasource.DataSource

/**
 * Creates data sources that know the type of data they will load.
 */
interface DataTypeDataSourceFactory {
    fun createDataSource(@C.DataType dataType: Int): DataSource
}
