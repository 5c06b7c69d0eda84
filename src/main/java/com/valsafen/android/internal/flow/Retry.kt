/*
 * Runs a suspending block and, on any Exception, waits and retries, with the wait doubling from
 * initialDelay up to maxDelay. Once the number of failures reaches times, the last exception is
 * rethrown.
 */
package com.valsafen.android.internal.flow

import kotlinx.coroutines.delay
import kotlin.math.min

fun bitmask(i: Int): Int {
    return 1 shl i
}

suspend fun <T> retryWithExponentialBackoff(
    times: Int = 3,
    initialDelay: Long = 200L,
    maxDelay: Long = 1000L,
    block: suspend () -> T
): T {
    var currentDelay = initialDelay
    var counter = 0
    while (true) {
        try {
            return block()
        } catch (e: Exception) {
            // With the defaults, the waits are 200 ms and then 400 ms, and the third failure
            // rethrows.
            currentDelay = min(bitmask(counter) * initialDelay, maxDelay)
            counter++
            if (counter == times) {
                throw e
            }
        }
        // you retry only when you catch
        delay(currentDelay)
    }
}
