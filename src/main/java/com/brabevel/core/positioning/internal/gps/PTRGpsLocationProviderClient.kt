/*
 * Wraps a fused location client that delivers updates by broadcast to a GpsBroadcastReceiver. Each
 * delivered batch is re-advertised to this client's own listeners one location at a time.
 * requestLocationUpdates registers this object with the receiver before it asks for updates. The
 * pending intent from createPendingIntent identifies the registration both when requesting updates
 * and when removing them.
 */
package com.brabevel.core.positioning.internal.gps

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import com.google.android.gms.location.LocationRequest
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import location.internal.FusedLocationProviderClient

internal class PTRGpsLocationProviderClient(private val context: Context) : PTRAdvertiserImpl<PTRGpsLocationProviderClient.Listener>(), GpsBroadcastReceiver.Listener {
    internal interface Listener {
        fun onGpsLocationReceived(location: Location)
    }

    /**
     * Exposed so that GpsTracker can remove updates using a freshly created pending intent.
     */
    val fusedLocationClient: FusedLocationProviderClient = FusedLocationProviderClient(context)

    /**
     * Context, request code 0 and action are the same on every call, so a freshly built intent
     * matches the registered one and can be used to remove it. From Android 12 (S) on the intent
     * is declared FLAG_MUTABLE, so the location service can add the locations to it.
     */
    fun createPendingIntent(): PendingIntent {
        val myIntent = Intent(context, GpsBroadcastReceiver::class.java)
        myIntent.action = "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    fun requestLocationUpdates(priority: Int, updateIntervalInMillis: Long) {
        // The minimum interval and maximum delay both equal the interval, so a 5000 ms request
        // sets all three to 5000 ms. Locations should then arrive neither faster than one interval
        // nor held back longer than one. Waiting for an accurate first fix is turned off.
        val locationRequest = LocationRequest.Builder(priority, updateIntervalInMillis)
                .setMinUpdateIntervalMillis(updateIntervalInMillis)
                .setMaxUpdateDelayMillis(updateIntervalInMillis)
                .setWaitForAccurateLocation(false)
                .build()
        GpsBroadcastReceiver.addGpsListener(this)
        // A missing permission is only logged, and the receiver hook added above stays in place.
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest, createPendingIntent())
        } catch (e: SecurityException) {
            Plog.e("Location permission is not granted. SDK will not get GPS location updates: $e")
        }
    }

    /**
     * An empty batch advertises nothing, and locations are advertised in list order.
     */
    override fun onGpsLocationsReceived(listOfGpsLocations: List<Location>) {
        for (it in listOfGpsLocations) {
            advertise(ProviderLocationNotifier(it))
        }
    }
}
