/*
 * Serializable protection system entry with a required schemeId and an optional pssh, null when
 * absent.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.SwitchingSetProtectionSystem")
data class SwitchingSetProtectionSystem(
    val pssh: String? = null,
    val schemeId: String
)
