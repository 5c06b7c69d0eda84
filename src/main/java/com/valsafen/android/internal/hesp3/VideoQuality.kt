/*
 * Serializable video quality of a track, whose owning track is set separately after decoding and
 * whose frames per second come from a scaled frame rate.
 */
package com.valsafen.android.internal.hesp3

import com.valsafen.android.internal.hesp.Quality
import com.valsafen.android.internal.hesp.Track
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.valsafen.android.internal.hesp.VideoQuality")
data class VideoQuality(
    val bandwidth: Int,
    val averageBandwidth: Int? = null,
    override val id: String,
    val resolution: Resolution,
    val segments: List<Segment>,
    val activeSegment: Long,
    override val activeSequenceNumber: Long,
    override val baseUrl: String? = null,
    val codecs: String,
    val frameRate: ScaledValue,
    override val segmentDuration: ScaledValue,
) : Quality {
    /**
     * Not serialized, so it must be assigned before any read or the lateinit access throws.
     */
    @Transient
    override lateinit var parent: Track

    /**
     * Divides in floating point, so a value of 30000 over a scale of 1001 gives about 29.97.
     */
    override val framesPerSecond: Double
        get() = frameRate.value.toDouble() / frameRate.scale
}
