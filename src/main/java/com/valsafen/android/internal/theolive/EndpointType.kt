package com.valsafen.android.internal.theolive

/**
 * The endpoint kinds an EndpointV1 declares through its type field.
 */
internal enum class EndpointType {
    @b7.c_2("theo.live") THEO_LIVE,
    @b7.c_2("hls") HLS
}
