/*
 * A serializable holder of optional start and end times and a scale, all defaulting to null.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.TimeBounds")
public data class TimeBounds(
    val startTime: Long? = null,
    val endTime: Long? = null,
    val scale: Int? = null,
)
