/*
 * Points the map widget at a single point of interest within a site, tagged with the poi type. The
 * site identifier is passed to the site location parent and is also kept in this class's own
 * siteId field. Together with poiId, that field is all that gets parceled. Strings can be passed
 * instead of PTRIdentifier objects, with one external flag shared by both.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * Point of Interest.
 *
 * @property siteIdentifier site identifier.
 * @property poiIdentifier identifier of the poi.
 * @property isExternalIdentifier `true` if this location uses external identifiers.
 */
open class PTRMapWidgetPoiLocation : PTRMapWidgetSiteLocation {
    // region Members
    val siteId: PTRIdentifier
    val poiId: PTRIdentifier
    /**
     * Computed from poiId on each read, so it is not parceled separately.
     */
    val poiIdentifier: String
        get() = poiId.identifier
    final override var type: PTRMapWidgetLocationType
    // endregion

    // region Initialization
    constructor(siteId: PTRIdentifier, poiId: PTRIdentifier) : super(siteId) {
        this.siteId = siteId
        this.poiId = poiId
        this.type = PTRMapWidgetLocationType.poi
    }

    constructor(
        siteIdentifier: String,
        poiIdentifier: String,
        isExternalIdentifier: Boolean = false
    ) : this(
        PTRIdentifier(siteIdentifier, isExternalIdentifier),
        PTRIdentifier(poiIdentifier, isExternalIdentifier)
    )
    // endregion

    // region Public methods
    override fun toString(): String {
        return "PTRMapWidgetPoiLocation(siteIdentifier='${siteIdentifier}', poiIdentifier='$poiIdentifier', isExternalIdentifier=$isExternalIdentifier)"
    }
    // endregion

    // region Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(siteId, flags)
        // Order must match createFromParcel: site identifier first, then the POI identifier.
        parcel.writeParcelable(poiId, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetPoiLocation> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetPoiLocation {
            // Uses the typed readParcelable on API 33 and later and falls back to the untyped call
            // on older versions. In both cases !! throws if a null identifier was written.
            return PTRMapWidgetPoiLocation(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readParcelable(
                    PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java
                )!!
                else parcel.readParcelable(PTRIdentifier::class.java.classLoader)!!,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readParcelable(
                    PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java
                )!!
                else parcel.readParcelable(PTRIdentifier::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<PTRMapWidgetPoiLocation?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
