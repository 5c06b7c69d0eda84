/*
 * Describes one audio track decoded with kotlinx.serialization as a Track. Its parent presentation
 * is set only after decoding, and reading it before then throws.
 */
package com.valsafen.android.internal.hesp3

import com.valsafen.android.internal.hesp.Track
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Fields without defaults must be present in the input or decoding fails, and qualities is read
 * from the key "tracks".
 */
@Serializable
data class AudioTrack(
    val id: String,
    val language: String,
    override val label: String? = null,
    @SerialName("tracks") override val qualities: List<HespAudioQuality>,
    override val baseUrl: String? = null,
    val channels: Int? = null,
    val protection: SwitchingSetProtection? = null,
    override val continuationPattern: String,
    override val initializationPattern: String,
) : Track {
    // Assigned after deserialization; not part of the serialized form.
    @Transient
    override lateinit var parent: HespPresentation
}
