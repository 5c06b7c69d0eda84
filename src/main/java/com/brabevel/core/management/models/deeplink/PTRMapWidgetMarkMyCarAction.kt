/*
 * Carries a mark-my-car request for the map widget: a required site, an optional level and a popup
 * flag, with the type fixed to mcar. Parceling writes the site, then the level, then the popup
 * flag, and CREATOR reads them back in that same order.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * Mark my car.
 *
 * @property site site.
 * @property shouldShowPopup `true` if popup should be displayed.
 * @property level level.
 */
open class PTRMapWidgetMarkMyCarAction : PTRMapWidgetAction {
    // region Members
    val site: PTRMapWidgetSiteLocation
    val shouldShowPopup: Boolean
    var level: PTRMapWidgetLevelLocation? = null
    final override var type: PTRMapWidgetActionType
    // endregion

    // region Initialization
    constructor(site: PTRMapWidgetSiteLocation, shouldShowPopup: Boolean = true) {
        this.type = PTRMapWidgetActionType.mcar
        this.site = site
        this.shouldShowPopup = shouldShowPopup
    }

    /**
     * Derives the site from the level's siteIdentifier, then stores the level once the delegated
     * constructor has run.
     */
    constructor(level: PTRMapWidgetLevelLocation, shouldShowPopup: Boolean = true) :
            this(PTRMapWidgetSiteLocation(level.siteIdentifier), shouldShowPopup) {
        this.level = level
    }
    // endregion

    // region Public methods
    override fun toString(): String {
        return "PTRMapWidgetMarkCarAction(site=$site, level=$level)"
    }
    // endregion

    // region Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(site, flags)
        // Level may be null here. The reader accepts null for the level but not for the site.
        parcel.writeParcelable(level, flags)
        parcel.writeInt(if (shouldShowPopup) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetMarkMyCarAction> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetMarkMyCarAction {
            val site =
                parcel.readParcelable<PTRMapWidgetSiteLocation>(PTRMapWidgetSiteLocation::class.java.classLoader)
            val level =
                parcel.readParcelable<PTRMapWidgetLevelLocation>(PTRMapWidgetLevelLocation::class.java.classLoader)
            // Any nonzero int maps to true, and the writer only emits 1 or 0.
            val shouldShowPopup = parcel.readInt() != 0
            // Rebuilds through the site constructor and assigns the level afterwards, so the
            // restored action keeps the parceled site instead of one re-derived from the level.
            val action = PTRMapWidgetMarkMyCarAction(site!!, shouldShowPopup)
            return action.apply {
                this.level = level
            }
        }

        override fun newArray(size: Int): Array<PTRMapWidgetMarkMyCarAction?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
