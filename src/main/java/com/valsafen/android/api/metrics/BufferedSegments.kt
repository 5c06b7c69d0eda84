package com.valsafen.android.api.metrics

/**
 * The number of audio and video segments the player holds in its buffer.
 */
interface BufferedSegments {
    val amountOfBufferedAudioSegments: Long
    val amountOfBufferedVideoSegments: Long
}
