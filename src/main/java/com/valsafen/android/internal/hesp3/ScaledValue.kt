/*
 * Stores a number as value divided by scale.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.Serializable

@Serializable
data class ScaledValue(
    val value: Long,
    val scale: Int = 1,
) {
    /**
     * For example, value 150 with scale 100 gives 1.5.
     */
    fun toNumber(): Double = value.toDouble() / scale
}
