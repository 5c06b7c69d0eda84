package com.valsafen.android.api.ads

/**
 * The properties with which a server-side ad integration creates or updates an ad; null fields are
 * left as they are.
 */
data class AdInit @JvmOverloads constructor(
    val type: String? = null,
    val id: String? = null,
    val timeOffset: Number? = null,
    val skipOffset: Number? = null,
    val duration: Number? = null,
    val clickThrough: String? = null,
    val resourceURI: String? = null,
    val mediaFiles: List<MediaFile>? = null,
    val customData: Any? = null,
)
