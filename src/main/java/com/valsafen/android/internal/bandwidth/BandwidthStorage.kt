package com.valsafen.android.internal.bandwidth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class BandwidthStorage {
    /**
     * Each constant serializes as its SerialName string, equal to value, so renaming a constant
     * keeps the encoded form.
     */
    @Serializable
    @SerialName("com.valsafen.android.internal.upstream.AvailableBandwidth.NetworkEffectiveType")
    private enum class NetworkEffectiveType(val value: String) {
        @SerialName("4g")
        EFFECTIVE_TYPE_4G("4g"),

        @SerialName("3g")
        EFFECTIVE_TYPE_3G("3g"),

        @SerialName("2g")
        EFFECTIVE_TYPE_2G("2g"),

        @SerialName("slow-2g")
        EFFECTIVE_TYPE_SLOW2G("slow-2g"),

        @SerialName("default")
        EFFECTIVE_TYPE_DEFAULT("default")
    }
}
