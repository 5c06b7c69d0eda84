/*
 * Rebuilds a Position from a parcel by passing the stored byte array to the native deserializer; a
 * null array is replaced by an empty one.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

class PositionCreator: Parcelable.Creator<Position> {
    override fun createFromParcel(source: Parcel): Position {
        val buffer = source.createByteArray() ?: ByteArray(0)
        return Position(Position.deserialize0(buffer))
    }

    override fun newArray(size: Int): Array<Position?> {
        return arrayOfNulls(size)
    }
}
