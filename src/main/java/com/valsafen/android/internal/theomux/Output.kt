package com.valsafen.android.internal.theomux

/**
 * Result of a transmux: the fragmented MP4 segments and what was learnt about the input.
 */
class Output(
    @JvmField var data: OutputData, // Transmuxed segments.
    @JvmField var metadata: OutputMetadata // Tracks and timing of the input.
)
