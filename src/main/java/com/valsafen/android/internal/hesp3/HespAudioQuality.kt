/*
 * Describes one serializable audio quality that implements Quality, deriving its frame rate from
 * sample rate and samples per frame. The parent track is not serialized and has to be assigned
 * after decoding.
 */
package com.valsafen.android.internal.hesp3

import com.valsafen.android.internal.hesp.Quality
import com.valsafen.android.internal.hesp.Track
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.valsafen.android.internal.hesp.AudioQuality")
data class HespAudioQuality(
    val bandwidth: Int,
    override val id: String,
    val segments: List<Segment>,
    val activeSegment: Long,
    override val activeSequenceNumber: Long,
    override val baseUrl: String? = null,
    val codecs: String,
    val sampleRate: Int,
    override val segmentDuration: ScaledValue,
    val samplesPerFrame: Int
) : Quality {
    /**
     * Excluded from serialization, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    @Transient
    override lateinit var parent: Track
    /**
     * Converting to Double avoids integer division: 48000 Hz with 1024 samples per frame gives
     * 46.875.
     */
    override val framesPerSecond: Double
        get() = sampleRate / samplesPerFrame.toDouble()

    override fun toString(): String =
        "AudioQuality(bandwidth=$bandwidth, id=$id, segments=$segments, activeSegment=$activeSegment, " +
            "activeSequenceNumber=$activeSequenceNumber, baseUrl=$baseUrl, codecs=$codecs, sampleRate=$sampleRate, " +
            "segmentDuration=$segmentDuration, samplesPerFrame=$samplesPerFrame)"
}
