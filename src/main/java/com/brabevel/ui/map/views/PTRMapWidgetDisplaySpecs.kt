package com.brabevel.ui.map.views

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * Display specifications for a [PTRMapWidgetFragment]
 *
 * @constructor generates instance by the specifications
 *
 * @property[isFullScreen] boolean to indicate whether the map is shown in full screen
 * @property[isEdgeToEdgeEnabled] boolean to indicate whether edge-to-edge mode is enabled (enabled by default on Android 15+)
 */
data class PTRMapWidgetDisplaySpecs(
    val isFullScreen: Boolean = true,
    val isEdgeToEdgeEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM,
) : Parcelable {

    /**
     * Creates a [PTRMapWidgetDisplaySpecs] from [parcel]
     */
    constructor(parcel: Parcel) : this(
        isFullScreen = parcel.readByte() != 0.toByte(),
        isEdgeToEdgeEnabled = parcel.readByte() != 0.toByte(),
    )

    /**
     * Zero because the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each flag is one byte, 1 or 0, written in the same order the parcel constructor reads
        // them back.
        parcel.writeByte(if (isFullScreen) 1 else 0)
        parcel.writeByte(if (isEdgeToEdgeEnabled) 1 else 0)
    }

    /**
     * Just conforming with Parcelable
     */
    companion object CREATOR : Parcelable.Creator<PTRMapWidgetDisplaySpecs> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetDisplaySpecs {
            // The secondary constructor reads exactly the two bytes that writeToParcel writes.
            return PTRMapWidgetDisplaySpecs(parcel)
        }

        override fun newArray(size: Int): Array<PTRMapWidgetDisplaySpecs?> = arrayOfNulls(size)
    }

}
