/*
 * Relays Android network callbacks to the network proxy. Each callback logs a verbose message,
 * then advertises a notifier: online when a network becomes available, offline when one is lost,
 * and state-loss when none could be provided.
 */
package com.brabevel.core

import android.net.ConnectivityManager
import android.net.Network
import com.brabevel.core.connectivity.AndroidNetworkProxy
import com.brabevel.core.connectivity.NetworkOfflineNotifier
import com.brabevel.core.connectivity.NetworkOnlineNotifier
import com.brabevel.core.connectivity.NetworkStateLossNotifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.internal.advertise

internal class ConnectivityNetworkCallback(private val advertiser: AndroidNetworkProxy): ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Plog.v("Network connection is available")
        advertiser.advertise(NetworkOnlineNotifier)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        Plog.v("Network connection is lost")
        advertiser.advertise(NetworkOfflineNotifier)
    }

    override fun onUnavailable() {
        super.onUnavailable()
        Plog.v("Network connection is unavailable")
        // Android reports this when a requested network cannot be provided, not when a network
        // already held drops.
        advertiser.advertise(NetworkStateLossNotifier)
    }
}
