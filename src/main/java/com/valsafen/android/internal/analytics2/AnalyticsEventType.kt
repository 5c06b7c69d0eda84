package com.valsafen.android.internal.analytics2

/**
 * Kinds of THEOlive analytics events.
 */
enum class AnalyticsEventType
