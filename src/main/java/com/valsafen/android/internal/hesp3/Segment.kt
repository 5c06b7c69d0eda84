package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data for a segment of a channel.
 * @param id The id for this segment.
 * @param timeBounds The time bounds of this segment. This data is optional.
 */
@Serializable
@SerialName("com.valsafen.android.internal.hesp.Segment")
data class Segment(val id: Int, val timeBounds: String? = null)
