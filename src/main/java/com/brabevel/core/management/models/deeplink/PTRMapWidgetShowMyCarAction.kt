/*
 * Holds a show-my-car request for the map widget within a site, with the type fixed to car and a
 * flag that controls whether a popup is displayed. The site and the flag are parceled in that
 * order and restored by CREATOR.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * Show my car.
 *
 * @property site site.
 * @property shouldShowPopup `true` if popup should be displayed.
 */
open class PTRMapWidgetShowMyCarAction : PTRMapWidgetAction {
    // region Members
    val site: PTRMapWidgetSiteLocation
    val shouldShowPopup: Boolean
    final override var type: PTRMapWidgetActionType
    // endregion

    // region Initialization
    constructor(site: PTRMapWidgetSiteLocation, shouldShowPopup: Boolean = true) {
        this.type = PTRMapWidgetActionType.car
        this.site = site
        this.shouldShowPopup = shouldShowPopup
    }
    // endregion

    // region Public methods
    override fun toString(): String {
        return "PTRMapWidgetNavigateCarAction(site=$site)"
    }
    // endregion

    // region Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(site, flags)
        // The boolean travels as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (shouldShowPopup) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetShowMyCarAction> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetShowMyCarAction {
            // The named arguments read the site before the flag, which matches the write order. A
            // null site throws through !!.
            return PTRMapWidgetShowMyCarAction(
                site = parcel.readParcelable(PTRMapWidgetSiteLocation::class.java.classLoader)!!,
                shouldShowPopup = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PTRMapWidgetShowMyCarAction?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
