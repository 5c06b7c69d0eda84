package com.valsafen.android.internal.theolive.analytics

/**
 * The fields every THEOlive analytics payload carries.
 */
interface AnalyticsData {
    val channelId: String
    val sessionId: String
    val externalSessionId: String?
    val userAgent: String
    val currentTime: Int
    val type: String
    val clientVersion: String
}
