package com.valsafen.android.api.abr

/**
 * What the adaptive bitrate strategy favours.
 */
enum class AbrStrategyType {
    PERFORMANCE,
    QUALITY,
    BANDWIDTH,
}
