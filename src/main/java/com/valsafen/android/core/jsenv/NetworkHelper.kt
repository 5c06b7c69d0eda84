package com.valsafen.android.core.jsenv

import android.app.Application
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps count of the player's open network transfers: each [onConnect] is paired with an
 * [onDisconnect].
 */
class NetworkHelper(private val application: Application) {
    private val openConnections = AtomicInteger()

    fun onConnect() {
        openConnections.incrementAndGet()
    }

    fun onDisconnect() {
        openConnections.updateAndGet { if (it > 0) it - 1 else 0 }
    }
}
