/*
 * Wraps a site identifier and its external flag as a map-widget location whose type starts as
 * site. Parcelling writes only the wrapped identifier, and CREATOR reads it back to rebuild the
 * location.
 */
package com.brabevel.core.management.models.deeplink

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * A MapWidget site location.
 * @constructor create a new [PTRMapWidgetSiteLocation] from a [PTRIdentifier].
 */
open class PTRMapWidgetSiteLocation(val identifier: PTRIdentifier) : PTRMapWidgetLocation() {
	override var type: PTRMapWidgetLocationType = PTRMapWidgetLocationType.site
	/**
	 * Because isExternal defaults to false, PTRMapWidgetSiteLocation("abc") wraps "abc" with
	 * isExternal false.
	 */
	constructor(siteIdentifier: String, isExternal: Boolean = false): this(PTRIdentifier(siteIdentifier, isExternal))
	val siteIdentifier: String
		get() = identifier.identifier

	val isExternalIdentifier: Boolean
		get() = identifier.isExternal

	override fun toString(): String {
		return "PTRMapWidgetSiteLocation(siteIdentifier='$siteIdentifier', isExternalIdentifier=$isExternalIdentifier)"
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// The type field is not written, so a rebuilt object starts again at site from its
		// initializer.
		parcel.writeParcelable(identifier, flags)
	}

	companion object CREATOR : Parcelable.Creator<PTRMapWidgetSiteLocation> {
		override fun createFromParcel(parcel: Parcel): PTRMapWidgetSiteLocation {
			// API 33 and newer use the typed overload; older releases use the untyped one. In both
			// cases `!!` throws if the parcel held null.
			val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				parcel.readParcelable(PTRIdentifier::class.java.classLoader, PTRIdentifier::class.java)!!
			} else {
				parcel.readParcelable<PTRIdentifier>(PTRIdentifier::class.java.classLoader)!!
			}
			return PTRMapWidgetSiteLocation(id)
		}

		override fun newArray(size: Int): Array<PTRMapWidgetSiteLocation?> {
			return arrayOfNulls(size)
		}
	}
}
