package com.brabevel.core.connectivity

import com.brabevel.core.management.interfaces.Advertiser

/**
 * Reports network availability changes to its listeners.
 */
interface NetworkProxyInterface : Advertiser<NetworkProxyInterface.Listener> {
    interface Listener {
        fun onConnectionStateChange(isNetworkAvailable: Boolean)
    }
}
