package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * A Static wayfinding action.
 * @constructor Create a new PTRMapWidgetStaticWayfindingAction.
 *
 * @property poiSource the source POI of the static wayfinding. Can be null.
 * @property poiDestination the destination POI of the static wayfinding.
 */
open class PTRMapWidgetStaticWayfindingAction(val poiSource: PTRMapWidgetPoiLocation? = null, val poiDestination: PTRMapWidgetPoiLocation) : PTRMapWidgetAction() {
	override var type: PTRMapWidgetActionType = PTRMapWidgetActionType.staticWayfinding

	override fun toString(): String {
		return "PTRMapWidgetStaticWayfindingAction(sourceLocation=$poiSource, destinationLocation=$poiDestination)"
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// The order must match createFromParcel: source first, then destination. A null source is
		// written as a null marker and is read back as null.
		parcel.writeParcelable(poiSource, flags)
		parcel.writeParcelable(poiDestination, flags)
	}

	companion object CREATOR : Parcelable.Creator<PTRMapWidgetStaticWayfindingAction> {
		override fun createFromParcel(parcel: Parcel): PTRMapWidgetStaticWayfindingAction {
			val poiSource = parcel.readParcelable<PTRMapWidgetPoiLocation>(PTRMapWidgetPoiLocation::class.java.classLoader)
			// The destination is required, so a parcel without it throws here instead of building
			// an action with no target.
			val poiDestination = parcel.readParcelable<PTRMapWidgetPoiLocation>(PTRMapWidgetPoiLocation::class.java.classLoader)!!
			return PTRMapWidgetStaticWayfindingAction(poiSource, poiDestination)
		}

		override fun newArray(size: Int): Array<PTRMapWidgetStaticWayfindingAction?> {
			return arrayOfNulls(size)
		}
	}
}
