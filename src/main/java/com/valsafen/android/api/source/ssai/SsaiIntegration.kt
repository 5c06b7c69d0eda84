package com.valsafen.android.api.source.ssai

import com.google.gson.annotations.SerializedName

/**
 * The server-side ad insertion integrations a source's "integration" field can name.
 */
enum class SsaiIntegration(val id: String) {
    @SerializedName("google-dai")
    GOOGLE_DAI("google-dai");

    companion object {
        /** The integration with the given id, or null for one without a dedicated class. */
        @JvmStatic
        fun from(id: String): SsaiIntegration? = values().firstOrNull { it.id == id }
    }
}
