/*
 * Describes a video switching set read with kotlinx.serialization. Its qualities come from the
 * "tracks" key, and its SerialName value is the type name used for polymorphic encoding.
 */
package com.valsafen.android.internal.hesp3

import com.valsafen.android.internal.hesp.Track
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.valsafen.android.internal.hesp.VideoTrack")
data class VideoTrack(
    val id: String,
    override val label: String? = null,
    @SerialName("tracks") override val qualities: List<VideoQuality>,
    override val baseUrl: String? = null,
    val protection: SwitchingSetProtection? = null,
    val captions: List<Caption>? = null,
    override val continuationPattern: String,
    override val initializationPattern: String,
) : Track {
    /**
     * Not serialized, so it must be set after decoding. Reading it before that throws.
     */
    @Transient
    override lateinit var parent: HespPresentation
}
