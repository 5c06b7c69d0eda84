package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds a CalculatedPosition from the bytes its native deserializer accepts.
 */
internal class CalculatedPositionCreator : Parcelable.Creator<CalculatedPosition> {
    override fun createFromParcel(source: Parcel): CalculatedPosition {
        // The zero-length array is the target buffer for readByteArray.
        val buffer = ByteArray(0)
        source.readByteArray(buffer)
        return CalculatedPosition(CalculatedPosition.deserializeCalculatedPosition0(buffer))
    }

    override fun newArray(size: Int): Array<CalculatedPosition?> {
        return arrayOfNulls(size)
    }
}
