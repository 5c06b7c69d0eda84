package com.valsafen.android.internal.theomux

/**
 * What the transmuxer learnt from the previous input of the same stream, so the next input
 * continues it: the selected tracks and the first timestamps.
 */
class InputMetadata(
    @JvmField var videoPid: Short = 0, // PID of the video track to keep.
    @JvmField var audioPid: Short = 0, // PID of the audio track to keep.
    @JvmField var firstDecodeTimestamp: TimestampWithBase? = null, // First decode timestamp of the stream.
    @JvmField var firstPresentationTimestamp: TimestampWithBase? = null // First presentation timestamp of the stream.
)
