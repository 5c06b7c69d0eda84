/*
 * Wraps a native location handle as a Kotlin position with latitude, longitude and optional site,
 * building and level, all read through JNI getters. Each property is delegated to Kotlin lazy, so
 * its initializer runs once on first access and the value is cached for later reads. Instances are
 * built from coordinates plus a site or a level, from coordinates alone, or from an existing
 * handle. Parceling serializes the native object to bytes, and PositionCreator turns those bytes
 * back into a handle. Equality and hashing use only latitude, longitude and level.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.BuildingIdentifierLazy
import com.brabevel.core.BuildingLazy
import com.brabevel.core.GeoPointLazy
import com.brabevel.core.LatLazy
import com.brabevel.core.LevelIndexLazy
import com.brabevel.core.LevelLazy
import com.brabevel.core.LonLazy
import com.brabevel.core.SiteIdentifierLazy
import com.brabevel.core.SiteLazy
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess(source = ["WayfindingManager.cpp",
    "PositionManagerListenerWrapper.hpp", "Poi.cpp", "LocationSharingManager.cpp", "RouteSession.cpp", "RouteDirection.cpp"])
open class Position internal constructor(cppSharedPtr: CppSharedPtr) : PositionAware(cppSharedPtr), Parcelable {

    /**
     * Passes null for the building and level handles, so only the site handle reaches the native
     * factory.
     */
    constructor(latLon: GeoPoint, site: Site): this(createLocation0(latLon.lat, latLon.lon, site.cppSharedPtr, null, null))

    /**
     * Site and building handles come from the level's own parent chain, so all three handles
     * passed belong together.
     */
    constructor(latLon: GeoPoint, level: Level): this(createLocation0(latLon.lat, latLon.lon, level.building.site.cppSharedPtr, level.building.cppSharedPtr, level.cppSharedPtr))

    /**
     * Coordinates alone go through a separate native factory that takes no site, building or level
     * handle.
     */
    constructor(latLon: GeoPoint): this(createLocationFromLatLon0(latLon.lat, latLon.lon))

    /**
     * Because these are lazy, a value read once stays cached even if the native object later
     * reports something different.
     */
    open val lat by lazy(LatLazy(this, cppSharedPtr))

    open val lon by lazy(LonLazy(this, cppSharedPtr))

    open val geoPoint by lazy(GeoPointLazy(this, cppSharedPtr))

    open val site by lazy(SiteLazy(this, cppSharedPtr))

    open val siteIdentifier by lazy(SiteIdentifierLazy(this, cppSharedPtr))

    open val building by lazy(BuildingLazy(this, cppSharedPtr))

    open val buildingIdentifier by lazy(BuildingIdentifierLazy(this, cppSharedPtr))

    open val level by lazy(LevelLazy(this, cppSharedPtr))

    open val levelIndex by lazy(LevelIndexLazy(this, cppSharedPtr))

    external fun getLat0(cppSharedPtr: CppSharedPtr): Double

    external fun getLon0(cppSharedPtr: CppSharedPtr): Double

    external fun getGeoPoint0(cppSharedPtr: CppSharedPtr): GeoPoint

    external fun getSite0(cppSharedPtr: CppSharedPtr): CppSharedPtr

    external fun getSiteIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Building and level handles are nullable here, unlike the site handle.
     */
    external fun getBuilding0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    external fun getBuildingIdentifier0(cppSharedPtr: CppSharedPtr): String

    external fun getLevel0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    external fun getLevelIndex0(cppSharedPtr: CppSharedPtr): Int

    /**
     * Checks the level index against the sentinel instead of checking level for null; reading
     * levelIndex forces its lazy initializer.
     */
    open fun hasLevel(): Boolean {
        return levelIndex != PositioningTypes.INVALID_INTEGER
    }

    open fun isValid(): Boolean {
        return isValid0(cppSharedPtr)
    }

    private external fun isValid0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun serialize0(cppSharedPtr: CppSharedPtr): ByteArray

    /**
     * The native library is loaded when the companion is initialized, before any external function
     * of this class runs.
     */
    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmField val CREATOR: Parcelable.Creator<Position> = PositionCreator()

        @JvmStatic
        private external fun createLocation0(lat: Double,
                                             lon: Double,
                                             site: CppSharedPtr,
                                             building: CppSharedPtr?,
                                             level: CppSharedPtr?): CppSharedPtr

        @JvmStatic
        private external fun createLocationFromLatLon0(lat: Double,
                                                       lon: Double): CppSharedPtr

        @JvmStatic
        external fun deserialize0(bytes: ByteArray): CppSharedPtr
    }

    /**
     * Only lat, lon and level are compared; site, building and the runtime subclass are ignored,
     * so a subclass instance can equal a plain Position with the same values.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Position) {
            return false
        }
        return (lat == other.lat) && (lon == other.lon) && (level == other.level)
    }

    /**
     * Combines the raw bit patterns of lat and lon in Long arithmetic with multiplier 31, adds the
     * level hash (0 when level is null) and truncates the sum to Int.
     */
    override fun hashCode(): Int {
        val latLonHash = java.lang.Double.doubleToLongBits(lat) * 31L + (java.lang.Double.doubleToLongBits(lon) xor (java.lang.Double.doubleToLongBits(lon) ushr 32)).toInt()
        return (latLonHash * 31L + (level?.hashCode() ?: 0)).toInt()
    }

    override fun toString(): String {
        return "($lat, $lon) R =  @$level "
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeByteArray stores the length before the bytes, which lets PositionCreator read them back
     * with createByteArray and pass them to deserialize0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(serialize0(cppSharedPtr))
    }
}
