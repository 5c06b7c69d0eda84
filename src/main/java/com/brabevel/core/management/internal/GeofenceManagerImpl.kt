/*
 * Answers geofence queries by passing nativeRef, the shared pointer given at construction and held
 * by the base class, to native functions. Every public getter calls notifySDKUse before its native
 * call. The companion's init loads the native library so the external functions are bound before
 * use. The two listener externals implement the base class's native hooks.
 */
package com.brabevel.core.management.internal

import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.geofence.Geofence
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

internal class GeofenceManagerImpl(cppGeofenceManager: CppSharedPtr) : AbstractListenerAdvertiser<GeofenceManager.Listener>(cppGeofenceManager), GeofenceManager {

    override val insideGeofences: List<Geofence>
        get() {
        notifySDKUse()
        return getInsideGeofences0(nativeRef)
    }

    override val gpsGeofences: List<Geofence>
        get() {
        notifySDKUse()
        return getGlobalGeofences0(nativeRef)
    }

    override fun getBeaconGeofences(site: Site?): List<Geofence>? {
        notifySDKUse()

        // notifySDKUse has already run at this point, so a null site still counts as SDK use but
        // skips the native call and yields null.
        if (site == null) return null

        return getLevelGeofences0(nativeRef, site.cppSharedPtr)
    }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    private external fun getInsideGeofences0(ptrGeofenceManager: CppSharedPtr) : MutableList<Geofence>

    private external fun getGlobalGeofences0(ptrGeofenceManager: CppSharedPtr): MutableList<Geofence>


    private external fun getLevelGeofences0(ptrGeofenceManager: CppSharedPtr, site: CppSharedPtr): MutableList<Geofence>

    override external fun addListener0(nativeRef: CppSharedPtr, listener: GeofenceManager.Listener): CppSharedPtr
    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
}
