/*
 * Serializable pair of a Long index and a Long offset, encoded under a fixed serial name.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.HespEmgsInitData")
data class HespEmgsInitData(
    val index: Long,
    val offset: Long,
)
