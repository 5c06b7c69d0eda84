/*
 * Parcels a media3 Format through its Bundle form; reading loads the bundle with Format's class
 * loader and fails if the parcel holds a null bundle.
 */
package com.valsafen.android.internal.metadata2

import android.os.Bundle
import android.os.Parcel
import androidx.media3.common.Format
import kotlinx.parcelize.Parceler

object FormatParcelSerializer : Parceler<Format> {
    override fun create(parcel: Parcel): Format {
        @Suppress("DEPRECATION")
        val bundle: Bundle? =
            parcel.readBundle(Format::class.java.classLoader)
        return Format.fromBundle(bundle!!)
    }

    override fun Format.write(parcel: Parcel, flags: Int) {
        parcel.writeBundle(toBundle())
    }
}
