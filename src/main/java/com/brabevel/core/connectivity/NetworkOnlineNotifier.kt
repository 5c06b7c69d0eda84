package com.brabevel.core.connectivity

/**
 * Reports the network as available to a single listener.
 */
object NetworkOnlineNotifier : (NetworkProxyInterface.Listener) -> Unit {
    override fun invoke(listener: NetworkProxyInterface.Listener) {
        listener.onConnectionStateChange(true)
    }
}
