/*
 * Receives Play services location broadcasts and passes the extracted list of GPS locations to
 * registered listeners. Listeners are stored in a companion advertiser that every receiver
 * instance shares. Each receiver owns a cached thread pool, and each listener call is submitted to
 * it as a separate task, so a slow or failing listener does not hold up the broadcast thread or
 * the other listeners.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class GpsBroadcastReceiver : PointrBroadcastReceiver<GpsBroadcastReceiver.Listener>() {

    interface Listener : PointrBroadcastReceiver.Listener {
        fun onGpsLocationsReceived(listOfGpsLocations: List<Location>)
    }

    override fun handleBroadcast(context: Context, intent: Intent) {
        // Intents with any other action are ignored without logging.
        if (ACTION_PROCESS_UPDATES == intent.action) {
            Plog.v("Processing GPS location updates")
            try {
                val result = LocationResult.extractResult(intent)
                if (null != result) {
                    // Returning here means listeners are never called with an empty list.
                    if (result.locations.isEmpty()) {
                        Plog.w("No GPS location returned")
                        return
                    }
                    advertiserImpl.advertise {
                        // The task runs on the pool, so handleBroadcast can return before any
                        // listener has finished.
                        listenerThreadPool.submit {
                            try {
                                it.onGpsLocationsReceived(result.locations)
                            } catch (e: Exception) {
                                Plog.e("Cannot get GPS location updates due to: " + e.message)
                            }
                        }
                    }
                } else {
                    Plog.w("No GPS location result")
                }
            } catch (e: Exception) {
                // Catches failures from extracting the result or from advertising, which includes
                // a task submission that the pool rejects.
                Plog.e("Cannot get GPS location updates due to: " + e.message)
            }
        }
    }

    private val listenerThreadPool: ExecutorService =
        Executors.newCachedThreadPool()

    companion object {
        const val ACTION_PROCESS_UPDATES =
            "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"

        // Kept in the companion so listeners added through the static functions reach every
        // receiver instance.
        private val advertiserImpl: PTRAdvertiserImpl<Listener> = PTRAdvertiserImpl()

        fun addGpsListener(listener: Listener) {
            advertiserImpl.addListener(listener)
        }

        fun removeGpsListener(listener: Listener) {
            advertiserImpl.removeListener(listener)
        }
    }
}
