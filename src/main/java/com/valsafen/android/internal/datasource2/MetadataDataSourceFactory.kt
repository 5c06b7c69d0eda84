package com.valsafen.android.internal.datasource2

import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.hls.HlsDataSourceFactory

/**
 * DataSource Factory wrapper that adds metadata to the requested DataSources
 */
class MetadataDataSourceFactory
/**
 * Creates a new instance of the factory.
 *
 * @param dataSourceFactory A data source factory that will be used to create media data sources.
 */
(private val dataSourceFactory: DataSource.Factory) :
        HlsDataSourceFactory {
    // Only dataType is set. The default track type and the false flag let open keep those fields
    // from the request's existing metadata.
    override fun createDataSource(dataType: @C.DataType Int): DataSource {
        return MetadataDataSource(
                dataSourceFactory.createDataSource(),
                DataSpecMetadata(dataType = dataType)
        )
    }
}
