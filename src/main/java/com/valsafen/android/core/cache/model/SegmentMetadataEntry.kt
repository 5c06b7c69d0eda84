/*
 * Cache record describing a segment without its bytes: quality id, byte size, startsAndEnds values
 * and references.
 */
package com.valsafen.android.core.cache.model

class SegmentMetadataEntry(
    key: String,
    val segmentURLsegmentByteRange: String,
    val manifestURL: String,
    val qualityId: String,
    val byteSize: Int,
    val startsAndEnds: DoubleArray,
    val references: Array<String>
) : Entry(key) {

    companion object {
        private const val serialVersionUID = 5484592782893342042L
    }
}
