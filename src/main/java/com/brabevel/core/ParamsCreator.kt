/*
 * Android's Parcelable machinery uses this creator to rebuild PointrServiceParams from a Parcel.
 * newArray gives the typed array the platform asks for.
 */
package com.brabevel.core

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.service.PointrServiceParams

/**
 * Reads PointrServiceParams in the order writeToParcel writes them.
 */
internal class ParamsCreator : Parcelable.Creator<PointrServiceParams> {

    /**
     * Only the raw Class is checked at run time, so the generic cast is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): PointrServiceParams {
        // Two strings, an int, then a serialized class; reading out of order shifts every later
        // field.
        return PointrServiceParams(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readSerializable() as Class<out Activity?>?
        )
    }

    override fun newArray(size: Int): Array<PointrServiceParams?> = arrayOfNulls(size)
}
