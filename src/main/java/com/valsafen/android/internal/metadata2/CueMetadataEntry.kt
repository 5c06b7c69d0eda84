/*
 * Wraps decoded cues and their track format as a metadata entry that can cross a Parcel. The cues
 * are written before the format, and createFromParcel must read them in that same order, or each
 * serializer would read the other's bytes.
 */
package com.valsafen.android.internal.metadata2

import android.os.Parcel
import android.os.Parcelable
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.extractor.text.CuesWithTiming

class CueMetadataEntry(val cue: CuesWithTiming, val format: Format) : Metadata.Entry, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(CuesParcelSerializer) { cue.write(out, flags) }
        with(FormatParcelSerializer) { format.write(out, flags) }
    }

    class CueMetadataEntryCreator : Parcelable.Creator<CueMetadataEntry> {
        override fun createFromParcel(parcel: Parcel): CueMetadataEntry {
            val cuesWithTiming = CuesParcelSerializer.create(parcel)
            val format = FormatParcelSerializer.create(parcel)
            return CueMetadataEntry(cuesWithTiming, format)
        }

        override fun newArray(size: Int): Array<CueMetadataEntry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable lookup
         * expects it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CueMetadataEntry> = CueMetadataEntryCreator()
    }

}
