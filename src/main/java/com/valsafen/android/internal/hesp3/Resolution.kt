/*
 * Serializable width and height pair, stored under a fixed serial name.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.Resolution")
data class Resolution(
    val width: Int,
    val height: Int
)
