/*
 * Besides start and stop, there is one feed method per input kind: AltBeacon beacons, raw beacon
 * data, Android locations, and geofence events with an integer event type.
 */
package com.brabevel.core.positioning.internal.interfaces

import android.app.Notification
import android.location.Location
import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.geofence.Geofence
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState
import java.util.concurrent.atomic.AtomicBoolean
import org.altbeacon.beacon.Beacon

/**
 * Feeds beacon, GPS and geofence data to the native positioning.
 */
interface PositionDataSupplier {
    /**
     * An AtomicBoolean, so the started flag can be read and changed across threads without
     * locking.
     */
    val isStarted: AtomicBoolean
    val serviceState: PositioningServiceState

    fun start()

    fun stop()

    fun enableBeaconScanningInBackground(notification: Notification)

    fun feedBeacon(beacon: Beacon)

    fun feedRawBeacon(beacon: RawBeaconData)

    fun feedGpsData(location: Location)

    fun feedGeofence(geofence: Geofence, eventType: Int)
}
