/*
 * Models a wayfinding action whose destination is a coordinate location or a POI location, chosen
 * by the constructor. The private setter means destination changes only inside constructors.
 * Parcelling writes the destination as a Parcelable, and CREATOR reads it back and picks the
 * matching constructor by its runtime class.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * A wayfinding action.
 * @constructor Create a new [PTRMapWidgetWayfindingAction] from a [PTRMapWidgetLocation].
 *
 * @property destination the destination of the wayfinding action.
 */
open class PTRMapWidgetWayfindingAction: PTRMapWidgetAction {
	override var type: PTRMapWidgetActionType = PTRMapWidgetActionType.wayfinding
	var destination: PTRMapWidgetLocation = PTRMapWidgetPoiLocation("00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000")
		private set

	/**
	 * The no-argument constructor keeps the default POI destination from the field initializer.
	 */
	constructor(): super()

	constructor(coordinateLocation: PTRMapWidgetCoordinateLocation) : this() {
		destination = coordinateLocation
	}
	constructor(poiLocation: PTRMapWidgetPoiLocation) : this() {
		destination = poiLocation
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun toString(): String {
		return "PTRMapWidgetWayfindingAction(destination=$destination)"
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(destination, flags)
	}

	companion object CREATOR : Parcelable.Creator<PTRMapWidgetWayfindingAction> {
		override fun createFromParcel(parcel: Parcel): PTRMapWidgetWayfindingAction {
			// The read result is nullable, so a null destination falls through to the else branch.
			val destination : PTRMapWidgetLocation? = parcel.readParcelable(PTRMapWidgetLocation::class.java.classLoader)
			if (destination is PTRMapWidgetCoordinateLocation) {
				return PTRMapWidgetWayfindingAction(destination)
			} else if (destination is PTRMapWidgetPoiLocation) {
				return PTRMapWidgetWayfindingAction(destination)
			} else {
				// This is reached for null or for any other location subtype, such as a site
				// location.
				throw IllegalArgumentException("Unknown destination type")
			}
		}

		override fun newArray(size: Int): Array<PTRMapWidgetWayfindingAction?> {
			return arrayOfNulls(size)
		}
	}
}
