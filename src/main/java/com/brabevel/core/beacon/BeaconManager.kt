/*
 * Defines how callers read beacon UUIDs, either returned directly or passed to a callback, and
 * read a site's beacons. It also lets callers register listeners that hear when the UUID set or a
 * site's beacons change.
 */
package com.brabevel.core.beacon

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Beacon
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site

interface BeaconManager : Advertiser<BeaconManager.Listener> {

    interface Listener : PTRListener {
        fun onBeaconManagerChangedUuids()
        fun onBeaconManagerChangedBeacons(site: Site)
    }

    fun getBeaconUUIDs(): List<String>

    fun getBeaconUUIDs(onComplete: (List<String>) -> Unit)

    /**
     * Building and level are optional; a null one passes no building identifier or level index to
     * the lookup.
     */
    fun getBeacons(site: Site, building: Building?, level: Level?): Map<String, Beacon>

}
