package com.valsafen.android.api.ads

/**
 * The properties with which a server-side ad integration creates or updates an ad break; null
 * fields are left as they are.
 */
data class AdBreakInit @JvmOverloads constructor(
    val timeOffset: Number? = null,
    val maxDuration: Number? = null,
    val customData: Any? = null,
)
