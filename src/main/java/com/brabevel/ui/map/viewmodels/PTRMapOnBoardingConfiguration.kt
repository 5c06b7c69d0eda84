package com.brabevel.ui.map.viewmodels

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr

/**
 *  Configuration data to show and configure app label, image and privacy policy on bottom onboarding view.
 */
data class PTRMapOnBoardingConfiguration(
    private val _appTitle: String? = null,
    private val _privacyPolicyUrlString: String? = null,
    val topImageResId: Int? = null
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them. The image id uses readValue so
     * that a null id survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    /**
     * App title on bottom onboarding panel; falls back to the client name, then to "Pointr".
     */
    val appTitle: String
        get() = _appTitle ?: Pointr.getPointr()?.siteManager?.getClientName() ?: "Pointr"

    /**
     * Privacy policy url string on bottom onboarding panel; falls back to the configured url, then to an empty string.
     */
    val privacyPolicyUrlString: String
        get() = _privacyPolicyUrlString ?: Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.privacyPolicyUrl ?: ""

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the raw nullable fields, not the getters, so a restored copy applies its fallbacks
     * again from Pointr when read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_appTitle)
        parcel.writeString(_privacyPolicyUrlString)
        parcel.writeValue(topImageResId)
    }

    companion object CREATOR : Parcelable.Creator<PTRMapOnBoardingConfiguration> {
        override fun createFromParcel(parcel: Parcel): PTRMapOnBoardingConfiguration {
            return PTRMapOnBoardingConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<PTRMapOnBoardingConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
