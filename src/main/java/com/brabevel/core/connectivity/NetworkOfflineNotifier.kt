package com.brabevel.core.connectivity

/**
 * Reports the network as unavailable to a single listener.
 */
object NetworkOfflineNotifier : (NetworkProxyInterface.Listener) -> Unit {
    override fun invoke(listener: NetworkProxyInterface.Listener) {
        listener.onConnectionStateChange(false)
    }
}
