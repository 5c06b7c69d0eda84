/*
 * Describes an analytics session for a channel as AnalyticsData of type "session", adding only the
 * autoplay flag; user agent, current time and client version take defaults unless given.
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.internal.theolive.analytics.AnalyticsData

data class AnalyticsSession(
    override val channelId: String,
    override val sessionId: String,
    override val externalSessionId: String?,
    override val userAgent: String = AnalyticsDefaults.defaultUserAgent,
    override val currentTime: Int = AnalyticsDefaults.defaultCurrentTime,
    override val type: String = "session",
    override val clientVersion: String = "11",
    val autoplay: Boolean,
) : AnalyticsData
