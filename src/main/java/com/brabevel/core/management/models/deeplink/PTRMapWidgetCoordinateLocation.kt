package com.brabevel.core.management.models.deeplink

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * PTRMapWidgetLocation specialization that supports coordinate locations.
 *
 * @param siteIdentifier The identifier of the site that contains the [levelIndex].
 * @param buildingIdentifier The identifier of the building that contains the [levelIndex].
 * @param levelIndex Index of the level that you want to focus.
 * @param latitude Latitude value of a coordinate.
 * @param longitude Longitude value of a coordinate.
 * @param name Custom name that will be displayed in the location popup. This element is optional.
 * @param isExternalIdentifier Indicates whether the site and building identifiers are external identifiers or not.
 */
open class PTRMapWidgetCoordinateLocation(
    val siteId: PTRIdentifier,
    val buildingId: PTRIdentifier?,
    val levelIndex: Int?,
    val latitude: Double,
    val longitude: Double,
    val name: String? = null,
): PTRMapWidgetSiteLocation(siteId) {

    /**
     * Building identifier
     */
    val buildingIdentifier: String?
        get() {  return buildingId?.identifier }

    /**
     * Type of location.
     */
    override var type = PTRMapWidgetLocationType.coordinate

    /**
     * A null buildingIdentifier leaves buildingId null; when present, both ids share the
     * isExternalIdentifier flag.
     */
    constructor(
        siteIdentifier: String,
        buildingIdentifier: String?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        name: String? = null,
        isExternalIdentifier: Boolean = false
    ) : this(
        siteId = PTRIdentifier(siteIdentifier, isExternalIdentifier),
        buildingId = buildingIdentifier?.let { PTRIdentifier(it, isExternalIdentifier) },
        levelIndex = levelIndex,
        latitude = latitude,
        longitude = longitude,
        name = name
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel: site, building, level, latitude, longitude, name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(siteId, flags)
        // A null buildingId is written as a null marker and reads back as null.
        parcel.writeParcelable(buildingId, flags)
        // writeValue tags the boxed Int so a null levelIndex survives; on read, as? Int turns any
        // non-Int value into null.
        parcel.writeValue(levelIndex)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetCoordinateLocation> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetCoordinateLocation {
            // The !! throws NullPointerException if no site was written.
            val siteId : PTRIdentifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java)
            } else {
                parcel.readParcelable<PTRIdentifier>(PTRIdentifier::class.java.classLoader)
            }!!
            // Building is optional, so unlike siteId there is no !! here.
            val buildingId: PTRIdentifier? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java)
            } else {
                parcel.readParcelable(PTRIdentifier::class.java.classLoader)
            }
            val levelIndex = parcel.readValue(Int::class.java.classLoader) as? Int
            val latitude = parcel.readDouble()
            val longitude = parcel.readDouble()
            // readString returns null where writeString wrote a null name.
            val name = parcel.readString()
            return PTRMapWidgetCoordinateLocation(siteId, buildingId, levelIndex, latitude, longitude, name)
        }

        override fun newArray(size: Int): Array<PTRMapWidgetCoordinateLocation?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Non-null strings are quoted and nulls printed bare, e.g. buildingIdentifier='b1' or
     * buildingIdentifier=null.
     */
    override fun toString(): String {
        return "PTRMapWidgetCoordinateLocation(" +
                "siteIdentifier='$siteIdentifier', " +
                "buildingIdentifier=${buildingIdentifier?.let { "'$it'" } ?: "null"}, " +
                "levelIndex=$levelIndex, " +
                "latitude=$latitude, " +
                "longitude=$longitude, " +
                "name=${name?.let { "'$it'" } ?: "null"}, " +
                "isExternalIdentifier=$isExternalIdentifier)"
    }
}
