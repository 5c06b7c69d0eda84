package com.valsafen.android.api.source.ssai

import com.google.gson.annotations.SerializedName

/**
 * Whether a Google DAI stream is on demand or live, by its "availabilityType".
 */
enum class StreamType(val id: String) {
    @SerializedName("vod")
    VOD("vod"),
    @SerializedName("live")
    LIVE("live");

    companion object {
        @JvmStatic
        fun from(id: String): StreamType? = values().firstOrNull { it.id == id }
    }
}
