/*
 * Batches analytics events with playback statistics for one channel session as AnalyticsData of
 * type "events". Latency, bandwidth, buffer size and external session id may be null, and user
 * agent, time and client version take defaults unless given.
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.internal.theolive.analytics.AnalyticsData

data class AnalyticsEvents(
    override val channelId: String,
    override val sessionId: String,
    override val externalSessionId: String?,
    override val userAgent: String = AnalyticsDefaults.defaultUserAgent,
    override val currentTime: Int = AnalyticsDefaults.defaultCurrentTime,
    override val type: String = "events",
    override val clientVersion: String = "11",
    val userId: String,
    val latency: Double?,
    val weightedAverageBandwidth: Long?,
    val rtt: Long,
    val weightedAverageBufferSize: Double?,
    val paused: Boolean,
    val events: List<AnalyticsEvent>,
) : AnalyticsData
