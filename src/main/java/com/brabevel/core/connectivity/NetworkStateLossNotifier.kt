package com.brabevel.core.connectivity

/**
 * Makes the same call as NetworkOfflineNotifier: a state loss is reported as offline.
 */
object NetworkStateLossNotifier : (NetworkProxyInterface.Listener) -> Unit {
    override fun invoke(listener: NetworkProxyInterface.Listener) {
        listener.onConnectionStateChange(false)
    }
}
