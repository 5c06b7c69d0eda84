/*
 * Wraps another DataSource so that each open call puts DataSpecMetadata into the DataSpec's
 * customData, while every other DataSource member is delegated unchanged. The nested Factory
 * copies its three mutable fields into a new DataSpecMetadata each time it creates a source.
 */
package com.valsafen.android.internal.datasource2

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

/**
 * A DataSource with metadata settings that will be set on the DataSpec
 */
internal class MetadataDataSource(
    private val dataSource: DataSource,
    private val metadata: DataSpecMetadata
) : DataSource by dataSource {

    override fun open(dataSpec: DataSpec): Long {
        // This source's metadata wins field by field. For example, existing dataType 0 with VIDEO,
        // merged with MEDIA and UNKNOWN, gives MEDIA and VIDEO. Custom data of any other type, or
        // none, is simply replaced.
        val merged = (dataSpec.customData as? DataSpecMetadata)?.merge(metadata) ?: metadata
        return dataSource.open(dataSpec.buildUpon().setCustomData(merged).build())
    }

    class Factory(private val dataSourceFactory: DataSource.Factory) : DataSource.Factory {
        var dataType: @C.DataType Int = 0
        var trackType: @C.TrackType Int = C.TRACK_TYPE_UNKNOWN
        var useForBandwidthMeasurement: Boolean = false
        override fun createDataSource(): MetadataDataSource {
            return MetadataDataSource(
                    dataSourceFactory.createDataSource(),
                    DataSpecMetadata(dataType, trackType, useForBandwidthMeasurement)
            )
        }
    }
}
