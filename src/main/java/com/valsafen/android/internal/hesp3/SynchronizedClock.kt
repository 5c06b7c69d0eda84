package com.valsafen.android.internal.hesp3

import java.net.URL
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A synchronized clock will be used to keep track of the client's time, which might differ from the server's time.
 * It takes an initial measurement, and starts a coroutine that periodically refreshes it from the time server.
 */
class SynchronizedClock private constructor(
    @Volatile private var referenceTimes: ReferenceTimes,
    private val timeServer: URL,
) {
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        scope.launch { updateLoop() }
    }

    private suspend fun updateLoop() {
        while (true) {
            // Waits first, because create already took the initial measurement.
            delay(SYNC_REFRESH_TIME)
            try {
                // On failure the previous reference times stay in use until a later attempt
                // succeeds.
                referenceTimes = calculateReferenceTimes(timeServer)
            } catch (e: Exception) {
                // retry
            }
        }
    }

    companion object {
        suspend fun create(timeServer: String): SynchronizedClock {
            val url = URL(timeServer)
            val referenceTimes = calculateReferenceTimes(url)
            return SynchronizedClock(referenceTimes, url)
        }
    }

    fun destroy() {
        // After cancelling, getServerOffset keeps returning the last measured offset.
        scope.cancel()
    }

    fun getServerOffset(): Duration {
        // Positive when the local clock is ahead: local 10s and server 8s give 2s.
        val times = referenceTimes
        return times.localTime - times.serverTime
    }
}
