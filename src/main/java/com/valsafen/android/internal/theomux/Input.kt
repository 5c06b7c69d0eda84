package com.valsafen.android.internal.theomux

import java.nio.ByteBuffer

/**
 * Class for holding input data and metadata for a transmuxer.
 */
class Input(
    @JvmField val data: ByteArray, // Input data to demux.
    @JvmField val offset: Int = 0, // Offset of the data in the array.
    @JvmField val length: Int = data.size, // Length of the data in the array.
    @JvmField val metadata: InputMetadata?, // Optional metadata.
) {
    /**
     * Covers the whole array starting at index 0.
     */
    @JvmOverloads
    constructor(data: ByteArray, metadata: InputMetadata? = null) : this(data, 0, data.size, metadata)

    /**
     * Uses the buffer's backing array without copying, so the buffer must be array-backed. The
     * length is the buffer's limit and the position is not applied.
     */
    constructor(buffer: ByteBuffer, metadata: InputMetadata? = null)
        : this(buffer.array(), buffer.arrayOffset(), buffer.limit(), metadata)
}
