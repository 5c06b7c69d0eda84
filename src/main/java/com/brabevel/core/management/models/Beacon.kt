package com.brabevel.core.management.models

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * Beacon class which is a description of the physical iBeacon devices.
 * There are 3 identifiers that can identify the iBeacon devices; uuid,major,minor.

 * Beacons is subclass of [PTRFeature] class.
 */
@JniAccess(method = ["constructor","constructor"], source = ["DataManagerListenerWrapper.hpp"])
open class Beacon internal constructor(cppSharedPtr: CppSharedPtr) : PTRFeature(cppSharedPtr) {

    /**
     * Each identifier is fetched from native code on first access, then cached for this instance.
     */
    open val minor: Int by lazy { getMinor0(cppSharedPtr)}

    open val major: Int by lazy { getMajor0(cppSharedPtr) }

    open val uuid: String by lazy { getUuid0(cppSharedPtr) }

    open val isEnabled: Boolean by lazy { isEnabled0(cppSharedPtr) }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    /**
     * A beacon's identity is uuid, major and minor only, so isEnabled never affects equality.
     * Comparing may trigger the first native reads of these fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }

        if (uuid != (other as Beacon).uuid) {
            return false
        }
        if (major != other.major) {
            return false
        }
        return if (minor != other.minor) false else true
    }

    /**
     * This uses the same three fields as equals, so equal beacons hash alike. For example, uuid
     * hash h, major 1 and minor 2 give (h*31+1)*31+2.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result +
                major.hashCode()
        result = 31 * result +
                minor.hashCode()
        return result
    }

    override fun toString(): String {
        // Reading isEnabled here triggers its native lookup if it has not been loaded yet.
        return "[uuid: $uuid, major: $major, minor: $minor, enabled: $isEnabled]"
    }

    /**
     * Getting uuid of beacon device itself.
     */

    private external fun getUuid0(cppSharedPtr: CppSharedPtr): String

    /**
     * Getting major value of beacon.
     */

    private external fun getMajor0(cppSharedPtr: CppSharedPtr): Int

    /**
     * Getting minor value of beacon.
     */

    private external fun getMinor0(cppSharedPtr: CppSharedPtr): Int

    private external fun isEnabled0(cppSharedPtr: CppSharedPtr): Boolean
}
