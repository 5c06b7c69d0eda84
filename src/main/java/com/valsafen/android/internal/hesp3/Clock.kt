package com.valsafen.android.internal.hesp3

import android.os.SystemClock
import com.valsafen.android.internal.http2.URLConnectionHTTPRequest
import com.valsafen.android.internal.network2.InterceptableRequest
import java.net.URL
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

internal val SYNC_REFRESH_TIME = 10.minutes

private val RTT_THRESHOLD = 20.milliseconds

/**
 * Makes at most two requests. If the first RTT is above 20ms, the second result is kept even if
 * its RTT is worse.
 */
suspend fun calculateReferenceTimes(url: URL): ReferenceTimes {
    // At least one try is needed.
    var serverTimes = getServerTimeMs(url)

    if (serverTimes.rtt > RTT_THRESHOLD) {
        // If the RTT is higher than 20ms force a retry to obtain better reference times.
        serverTimes = getServerTimeMs(url)
    }

    val (startTime, rtt, serverTime) = serverTimes
    return ReferenceTimes(
        serverTime = serverTime - (rtt / 2),  // subtract the RTT/2 estimated latency so the server time lines up with the moment the request was sent
        localTime = startTime               // "performance now" value when request was sent
    )
}

suspend fun getServerTimeMs(url: URL): ServerTimes {
    val start = SystemClock.elapsedRealtime().milliseconds
    val request: InterceptableRequest = URLConnectionHTTPRequest("GET", url, mutableMapOf())
    val response = request.open()
    // RTT covers open() only; reading the body is excluded.
    val rtt = SystemClock.elapsedRealtime().milliseconds - start
    val responseBytes = response.getBody()
    // The body must be a decimal number of seconds, such as "1700.5". Anything else throws
    // NumberFormatException.
    val serverTime = String(responseBytes).toDouble().seconds
    return ServerTimes(start, rtt, serverTime)
}
