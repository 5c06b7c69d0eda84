/*
 * Serializable protection for a switching set: a scheme type, defaulting to cbcs, and its
 * protection systems.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.SwitchingSetProtection")
data class SwitchingSetProtection(
    val type: String = "cbcs",
    val systems: List<SwitchingSetProtectionSystem>
)
