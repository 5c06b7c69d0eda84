/*
 * Describes a map widget target down to one level of a building: the site and building identifiers
 * inherited from the building location, plus a level index, tagged with the level type. It can be
 * built from PTRIdentifier objects or from raw strings, and it crosses process boundaries as a
 * Parcelable, where writeToParcel and CREATOR must agree on the order site, building, level index.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * Level.
 *
 * @property siteIdentifier site identifier.
 * @property buildingIdentifier building identifier.
 * @property levelIndex level index.
 * @property isExternalIdentifier `true` if this location uses external identifiers.
 */
open class PTRMapWidgetLevelLocation : PTRMapWidgetBuildingLocation {
    // region Members
    val levelIndex: Int
    /**
     * Set once in the primary constructor to level, and the string constructor delegates there, so
     * every instance reports level.
     */
    final override var type: PTRMapWidgetLocationType
    // endregion

    // region Initialization
    constructor(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier,
        levelIndex: Int
    ) : super(siteId, buildingId) {
        this.levelIndex = levelIndex
        this.type = PTRMapWidgetLocationType.level
    }

    /**
     * Both identifiers get the same external flag, so an external site with an internal building
     * needs the PTRIdentifier constructor.
     */
    constructor(
        siteIdentifier: String,
        buildingIdentifier: String,
        levelIndex: Int,
        isExternalIdentifier: Boolean = false
    ) : this(
        PTRIdentifier(siteIdentifier, isExternalIdentifier),
        PTRIdentifier(buildingIdentifier, isExternalIdentifier),
        levelIndex
    )
    // endregion

    // region Public methods
    override fun toString(): String {
        return "PTRMapWidgetLevelLocation(siteIdentifier='${siteIdentifier}', buildingIdentifier='${buildingIdentifier}', levelIndex=$levelIndex, isExternalIdentifier=$isExternalIdentifier)"
    }
    // endregion

    // region Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(siteId, flags)
        parcel.writeParcelable(buildingId, flags)
        // Written after both identifiers, and createFromParcel reads this int last, so reordering
        // these writes breaks decoding.
        parcel.writeInt(levelIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetLevelLocation> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetLevelLocation {
            // Uses the typed readParcelable on API 33 and later and the untyped call below that.
            // The !! throws if a null identifier was written.
            return PTRMapWidgetLevelLocation(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readParcelable(
                    PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java
                )!!
                else parcel.readParcelable(PTRIdentifier::class.java.classLoader)!!,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readParcelable(
                    PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java
                )!!
                else parcel.readParcelable(PTRIdentifier::class.java.classLoader)!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PTRMapWidgetLevelLocation?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
