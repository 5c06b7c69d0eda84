package com.brabevel.core.positioning.internal.gps

import android.location.Location

/**
 *  Notifies the [GpsTracker.Listener] interface on location update.
 */
internal class GpsLocationNotifier(private val location: Location) : (GpsTracker.Listener) -> Unit {
    /**
     * Each call hands the same Location instance to the given listener.
     */
    override fun invoke(listener: GpsTracker.Listener) {
        listener.onGpsLocationReceived(location)
    }
}
