package com.valsafen.android.internal.theomux

/**
 * Init segments are kept apart from media segments, with video and audio in separate arrays.
 */
class OutputData(
    @JvmField var videoInit: ByteArray, // Video initialization segment.
    @JvmField var audioInit: ByteArray, // Audio initialization segment.
    @JvmField var videoMedia: ByteArray, // Video media segments.
    @JvmField var audioMedia: ByteArray // Audio media segments.
)
