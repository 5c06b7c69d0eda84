package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * A [PTRMapWidgetAction] that represents the displaying of category in a given location.
 *
 * @param site The location of a site. The [PTRMapWidgetSiteLocation.siteIdentifier] must be inside
 *             a building location or vise-versa if using a [PTRMapWidgetBuildingLocation].
 * @param categoryName Identifier of the category that must be displayed.
 */
open class PTRMapWidgetCategoryAction(
    val site: PTRMapWidgetSiteLocation,
    val categoryName: String
): PTRMapWidgetAction() {
    override var type = PTRMapWidgetActionType.category

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only site and categoryName are written; a recreated action has type category and a no-op
     * onComplete.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(site, flags)
        parcel.writeString(categoryName)
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetCategoryAction> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetCategoryAction {
            // writeParcelable stored the concrete class name, so a building location comes back as
            // PTRMapWidgetBuildingLocation, not the base type.
            val site = parcel.readParcelable<PTRMapWidgetSiteLocation>(PTRMapWidgetSiteLocation::class.java.classLoader)
            // Must follow the site read to match the write order.
            val categoryName = parcel.readString()!!
            return PTRMapWidgetCategoryAction(site!!, categoryName)
        }

        override fun newArray(size: Int): Array<PTRMapWidgetCategoryAction?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "PTRMapWidgetCategoryAction(site=$site, categoryName='$categoryName')"
    }
}
