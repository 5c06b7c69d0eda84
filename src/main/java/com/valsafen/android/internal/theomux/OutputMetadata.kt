package com.valsafen.android.internal.theomux

/**
 * All fields stay mutable. PIDs default to 0 and the codecs and NALs default to null, while both
 * first timestamps are required.
 */
class OutputMetadata(
    @JvmField var videoPid: Short = 0, // PID of the selected video track.
    @JvmField var audioPid: Short = 0, // PID of the selected audio track.
    @JvmField var videoCodec: String? = null, // Codec of the selected video track.
    @JvmField var audioCodec: String? = null, // Codec of the selected audio track.
    @JvmField var spsNal: ByteArray? = null, // SPS NAL of the selected video track.
    @JvmField var ppsNal: ByteArray? = null, // PPS NAL of the selected video track.
    @JvmField var firstDecodeTimestamp: TimestampWithBase, // First decode timestamp.
    @JvmField var firstPresentationTimestamp: TimestampWithBase, // First presentation timestamp.
    @JvmField var firstVideoPresentationTimestamp: TimestampWithBase? = null, // First video presentation timestamp or empty.
    @JvmField var programMapTablePid: Short = 0, // program_map_PID value from the program association table
    @JvmField var videoFrameRate: Double? = null
)
