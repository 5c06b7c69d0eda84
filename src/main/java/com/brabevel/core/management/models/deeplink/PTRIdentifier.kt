package com.brabevel.core.management.models.deeplink

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * Identifier that identifies resources in the cloud system.
 *
 * @param identifier Identifier string value that must be a valid UUID. For more details see [PTRIdentifier.isValid].
 * @param isExternal Whether this identifier is external or not. Defaults to `false`.
 */
data class PTRIdentifier(val identifier: String, val isExternal: Boolean = false) : Parcelable {

    /**
     * Returns whether the identifier is valid or not.
     *
     * If the identifier is an external one, simply checks whether it is not blank.
     * Otherwise also checks the content is defined according with the UUID specification.
     */
    fun isValid() =
        if (identifier.isBlank()) {
            false
        } else if (isExternal) {
            // No validation needed on external identifiers if it is not blank
            true
        } else if (identifier == "00000000-0000-0000-0000-000000000000") {
            // All zeros is a special value (nil) in the UUID specification,
            // so we consider it invalid as well
            false
        } else {
            try {
                // The parsed value is discarded; parsing only rejects strings that UUID.fromString
                // cannot accept, which it signals with IllegalArgumentException.
                UUID.fromString(identifier)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order must match createFromParcel: identifier first, then isExternal as a single
        // byte, 1 or 0.
        parcel.writeString(identifier)
        parcel.writeByte(if (isExternal) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PTRIdentifier> {
        override fun createFromParcel(parcel: Parcel): PTRIdentifier {
            // Never null when written by writeToParcel, since identifier is a non-null String.
            val identifier = parcel.readString()!!
            // Any nonzero byte reads as true.
            val isExternal = parcel.readByte() != 0.toByte()
            return PTRIdentifier(identifier, isExternal)
        }

        override fun newArray(size: Int): Array<PTRIdentifier?> {
            return arrayOfNulls(size)
        }
    }
}
