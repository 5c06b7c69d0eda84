/*
 * Carries one location to each PTRGpsLocationProviderClient listener it is advertised to, by
 * calling onGpsLocationReceived with it.
 */
package com.brabevel.core.positioning.internal.gps

import android.location.Location

/**
 *  Notifies the [PTRGpsLocationProviderClient.Listener] interface on location update.
 */
internal class ProviderLocationNotifier(private val location: Location) : (PTRGpsLocationProviderClient.Listener) -> Unit {
    override fun invoke(listener: PTRGpsLocationProviderClient.Listener) {
        listener.onGpsLocationReceived(location)
    }
}
