/*
 * Parcels CuesWithTiming as a leading long followed by a byte array produced by CueEncoder;
 * reading takes the long and decodes the whole array with a fresh CueDecoder.
 */
package com.valsafen.android.internal.metadata2

import android.os.Parcel
import androidx.media3.extractor.text.CueDecoder
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.CueEncoder
import kotlinx.parcelize.Parceler

object CuesParcelSerializer : Parceler<CuesWithTiming> {
    override fun create(parcel: Parcel): CuesWithTiming {
        val durationUs = parcel.readLong()
        val cueBytes = parcel.createByteArray()
        // A missing byte array fails here with a NullPointerException.
        return CueDecoder()
            .decode(durationUs, cueBytes!!, 0, cueBytes.size)
    }

    override fun CuesWithTiming.write(parcel: Parcel, flags: Int) {
        parcel.writeLong(startTimeUs)
        parcel.writeByteArray(CueEncoder().encode(cues, durationUs))
    }
}
