package com.valsafen.android.internal.datasource2

import androidx.media3.common.C

/**
 * DataSpec metadata
 * @param dataType The type of data corresponding to this request. One of the {@link C DATA_TYPE_*} constants
 * @param trackType The type of media to which the chunk belongs. One of the {@link C TRACK_TYPE_*} constants
 * @param useForBandwidthMeasurement Whether bandwidth estimation should be performed with the chunk
 */
internal data class DataSpecMetadata(val dataType: @C.DataType Int = 0,
                                     val trackType: @C.TrackType Int = C.TRACK_TYPE_UNKNOWN,
                                     val useForBandwidthMeasurement: Boolean = false) {
    /**
     * Merges the existing DataSpecMetadata with another DataSpecMetadata
     * @param other The metadata that has precedence over the existing metadata
     * @return A merged DataSpecMetadata
     */
    fun merge(other: DataSpecMetadata): DataSpecMetadata = this.copy(
            if (other.dataType != 0) other.dataType else dataType,
            if (other.trackType != C.TRACK_TYPE_UNKNOWN) other.trackType else trackType,
            other.useForBandwidthMeasurement || useForBandwidthMeasurement)
}
