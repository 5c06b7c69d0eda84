/*
 * Implements BeaconManager by sending every query to native code along with the shared native
 * handle it was built with. That handle also goes to the base advertiser, which handles listener
 * registration. An async UUID request wraps the Kotlin lambda in BeaconUuidsCallbackAdapter so
 * native code can call back through the BeaconUUIDsListener interface. getBeacons reduces its
 * model arguments to a site identifier, an optional building identifier and an optional level
 * index before it calls into native code.
 */
package com.brabevel.core.beacon

import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.management.models.Beacon
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

class BeaconManagerImpl internal constructor(
    private val nativeManager: CppSharedPtr
) : AbstractListenerAdvertiser<BeaconManager.Listener>(nativeManager), BeaconManager {

    override fun getBeaconUUIDs(onComplete: (List<String>) -> Unit) {
        getBeaconUUIDsAsync0(nativeManager, BeaconUuidsCallbackAdapter(onComplete))
    }

    private external fun getBeaconUUIDsAsync0(cppSharedPtr: CppSharedPtr, onComplete: BeaconUUIDsListener?)

    private external fun getBeaconUUIDs0(cppSharedPtr: CppSharedPtr): List<String>

    override fun getBeaconUUIDs(): List<String> {
        return getBeaconUUIDs0(nativeManager)
    }

    private external fun getBeacons0(
        cppSharedPtr: CppSharedPtr,
        siteInternalIdentifier: String,
        buildingInternalIdentifier: String?,
        levelIndex: Int?
    ): Map<String, Beacon>

    /**
     * Hook for the base class: the native side registers the listener and returns a handle, and
     * removeListener0 takes a wrapper handle of the same type.
     */
    override external fun addListener0(nativeRef: CppSharedPtr, listener: BeaconManager.Listener): CppSharedPtr

    override fun getBeacons(site: Site, building: Building?, level: Level?): Map<String, Beacon> {
        // A null building or level is passed on as null, not as a placeholder identifier or index.
        return getBeacons0(nativeManager, site.identifier, building?.identifier, level?.index)
    }

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    interface BeaconUUIDsListener{
        // The default body does nothing, so an implementation that doesn't override it drops the
        // result.
        fun onBeaconUUIDs(beaconUUIDs: List<String>) {}
    }

}
