/*
 * Describes a map location at building level: the site identifier goes to the site-location
 * parent, and this class adds a building identifier. Both identifiers travel through a Parcel as
 * nested PTRIdentifier parcelables. writeToParcel writes them and the CREATOR reads them back in
 * the same order, site first and then building.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * PTRMapWidgetLocation specialization that supports building locations.
 *
 * @param siteIdentifier The identifier of the site that contains the [buildingIdentifier].
 * @param buildingIdentifier The identifier of the building that you want to focus.
 * @param isExternalIdentifier Indicates whether the site and building identifiers are external identifiers or not.
 */
open class PTRMapWidgetBuildingLocation(
    val siteId: PTRIdentifier,
    val buildingId: PTRIdentifier
): PTRMapWidgetSiteLocation(siteId) {

    /**
     * Building identifier
     */
    val buildingIdentifier: String
        get() { return buildingId.identifier }

    /**
     * Type of location.
     */
    override var type = PTRMapWidgetLocationType.building

    /**
     * Both identifiers get the same external flag, so a site and a building of different
     * identifier kinds need the primary constructor.
     */
    constructor(
        siteIdentifier: String,
        buildingIdentifier: String,
        isExternalIdentifier: Boolean = false
    ) : this(
        siteId = PTRIdentifier(siteIdentifier, isExternalIdentifier),
        buildingId = PTRIdentifier(buildingIdentifier, isExternalIdentifier)
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the two identifiers are written. The type is not written, so a rebuilt object starts
     * again with the building type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(siteId, flags)
        parcel.writeParcelable(buildingId, flags)
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetBuildingLocation> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetBuildingLocation {
            // From Android 13 the typed readParcelable overload is used, and older versions use
            // the class-loader-only one. A null result makes the !! throw, so the parcel must hold
            // both identifiers.
            val siteId : PTRIdentifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java)
            } else {
                parcel.readParcelable<PTRIdentifier>(PTRIdentifier::class.java.classLoader)
            }!!
            val buildingId : PTRIdentifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java)
            } else {
                parcel.readParcelable<PTRIdentifier>(PTRIdentifier::class.java.classLoader)
            }!!
            // The reads mirror the write order in writeToParcel. Swapping either pair would swap
            // the site and the building.
            return PTRMapWidgetBuildingLocation(siteId, buildingId)
        }

        override fun newArray(size: Int): Array<PTRMapWidgetBuildingLocation?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "PTRMapWidgetBuildingLocation(" +
                "siteIdentifier='$siteIdentifier', " +
                "buildingIdentifier='$buildingIdentifier', " +
                "isExternalIdentifier=$isExternalIdentifier)"
    }
}
