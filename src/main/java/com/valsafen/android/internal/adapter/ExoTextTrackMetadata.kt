/*
 * Carries a text track's source URI and kind as a Media3 metadata entry that can be written to and
 * read from a Parcel. writeToParcel and CREATOR must agree on field order: the URI, then an int
 * flag, then the kind's enum name only when the flag is 1.
 */
package com.valsafen.android.internal.adapter

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.media3.common.Metadata
import com.valsafen.android.api.player.track.texttrack.TextTrackKind

data class ExoTextTrackMetadata(
    val source: Uri?,
    val kind: TextTrackKind?
) : Metadata.Entry, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(source, flags)
        // A 0 flag lets createFromParcel return null without reading a string, and the reading
        // side uses valueOf, which needs the exact constant name.
        if (kind == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(kind.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExoTextTrackMetadata> {
        override fun createFromParcel(parcel: Parcel): ExoTextTrackMetadata {
            return ExoTextTrackMetadata(
                parcel.readParcelable(ExoTextTrackMetadata::class.java.classLoader),
                if (parcel.readInt() == 0) null else TextTrackKind.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<ExoTextTrackMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
