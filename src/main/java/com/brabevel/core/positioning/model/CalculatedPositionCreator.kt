package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds a CalculatedPosition from the bytes its native deserializer accepts.
 */
internal class CalculatedPositionCreator : Parcelable.Creator<CalculatedPosition> {
    override fun createFromParcel(source: Parcel): CalculatedPosition {
        // The buffer is sized from the length stored in the parcel.
        val buffer = source.createByteArray() ?: ByteArray(0)
        return CalculatedPosition(CalculatedPosition.deserializeCalculatedPosition0(buffer))
    }

    override fun newArray(size: Int): Array<CalculatedPosition?> {
        return arrayOfNulls(size)
    }
}
