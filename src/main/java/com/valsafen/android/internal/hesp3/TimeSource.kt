/*
 * A serializable pair of a required scheme string and URL string.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.TimeSource")
data class TimeSource(
    val scheme: String,
    val url: String,
)
