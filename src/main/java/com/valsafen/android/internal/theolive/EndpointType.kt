/*
 * Names the two endpoint kinds, which Gson reads from the strings "theo.live" and "hls".
 */
package com.valsafen.android.internal.theolive

internal enum class EndpointType {
    @com.google.gson.annotations.SerializedName("theo.live") THEO_LIVE,
    @com.google.gson.annotations.SerializedName("hls") HLS
}
