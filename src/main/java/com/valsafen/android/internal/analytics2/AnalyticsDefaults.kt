package com.valsafen.android.internal.analytics2

/**
 * Default values of analytics payloads: the device's HTTP user agent and the current time in
 * whole seconds, read when a payload is made.
 */
internal object AnalyticsDefaults {
    val defaultUserAgent: String
        get() = System.getProperty("http.agent") ?: ""

    val defaultCurrentTime: Int
        get() = (System.currentTimeMillis() / 1000).toInt()
}
