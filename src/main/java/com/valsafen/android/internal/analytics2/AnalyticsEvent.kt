/*
 * One analytics event: type, sequence number, time and optional payload.
 */
package com.valsafen.android.internal.analytics2

data class AnalyticsEvent(
    val type: AnalyticsEventType,
    val sequenceNumber: Int,
    val currentTime: Double,
    val extra: Any?,
)
