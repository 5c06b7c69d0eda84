/*
 * Watches system broadcasts for location-provider and location-mode changes and relays them to
 * registered listeners. On a provider change it checks whether the GPS and network providers are
 * enabled and passes the list of enabled ones. On a mode change it only signals that the state
 * changed. Instances come from a lazily created singleton guarded by a lock. Registration adds the
 * receiver for both actions as not exported, and unregistering tolerates a receiver that is
 * already unregistered.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.internal.advertise

internal class LocationProviderChangeReceiver: PointrBroadcastReceiver<LocationProviderChangeReceiver.Listener>() {

    companion object {

        private var receiverInstance: LocationProviderChangeReceiver? = null

        /**
         * Synchronized on the companion so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): LocationProviderChangeReceiver {
            if (receiverInstance == null) {
                receiverInstance = LocationProviderChangeReceiver()
            }
            return receiverInstance!!
        }
    }

    interface Listener: PointrBroadcastReceiver.Listener {
        /**
         * Both callbacks have empty default bodies, so a listener overrides only the one it needs.
         */
        fun onAvailableProvidersChanged(availableProviders: MutableList<String>) {}

        fun onLocationServiceStateChanged() {}
    }

    override fun handleBroadcast(context: Context, intent: Intent) {
        Plog.v("LocationProviderChangeReceiver got intent: $intent")
        if (LocationManager.PROVIDERS_CHANGED_ACTION == intent.action) {
            // If the service is null, neither check passes and listeners are still called, with an
            // empty list.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            val availableProviders = mutableListOf<String>()
            // The list order is GPS, then network; for example, with only the network provider
            // enabled the list is just the network provider.
            if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                availableProviders.add(LocationManager.GPS_PROVIDER)
            }
            if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                availableProviders.add(LocationManager.NETWORK_PROVIDER)
            }
            advertiser.advertise {
                Plog.v("Notifying available location providers changed: ${it.javaClass.simpleName}")
                it.onAvailableProvidersChanged(availableProviders)
            }
        } else if (LocationManager.MODE_CHANGED_ACTION == intent.action) {
            advertiser.advertise {
                it.onLocationServiceStateChanged()
            }
        }
    }

    /**
     * Calls super first, then registers the same receiver once per action, each with its own
     * filter.
     */
    override fun registerReceiver(context: Context) {
        super.registerReceiver(context)
        ContextCompat.registerReceiver(context, this, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(context, this, IntentFilter(LocationManager.MODE_CHANGED_ACTION),ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun unregisterReceiver(context: Context) {
        super.unregisterReceiver(context)
        // A single unregisterReceiver call removes this receiver for both filters registered
        // above.
        try {
            context.unregisterReceiver(this)
        } catch (illegalEx: IllegalArgumentException) {
            // Android throws IllegalArgumentException for a receiver that is not registered; it is
            // logged rather than propagated, and other runtime exceptions are handled the same
            // way.
            Plog.i("LocationProvider couldn't be unregistered since it was already unregistered: ${illegalEx.localizedMessage}")
        } catch (runtimeEx: RuntimeException) {
            Plog.i("LocationProvider couldn't be unregistered since it was already unregistered: ${runtimeEx.localizedMessage}")
        }
    }
}
