package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * A [PTRMapWidgetAction] that represents the focus to a given location.
 *
 * @param location The location that you want to focus.
 */
open class PTRMapWidgetFocusAction(
    val location: PTRMapWidgetLocation
): PTRMapWidgetAction() {
    /**
     * Type of action.
     */
    override var type = PTRMapWidgetActionType.focus

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only location is written; a recreated action has type focus and a no-op onComplete.
        parcel.writeParcelable(location, flags)
    }

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetFocusAction> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetFocusAction {
            // The stored class name restores the concrete location subclass; the !! throws if a
            // null location was read.
            val location = parcel.readParcelable<PTRMapWidgetLocation>(PTRMapWidgetLocation::class.java.classLoader)
            return PTRMapWidgetFocusAction(location!!)
        }

        override fun newArray(size: Int): Array<PTRMapWidgetFocusAction?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "PTRMapWidgetFocusAction(location=$location)"
    }
}
