// Stand-in for the video SDK's payload encoding (licence tokens, analytics reports), whose scheme
// is the maker's and is not available. encode() writes Base64 so reports can be sent; decode()
// reads no payload, so every licence token fails to decode and the licence check refuses it.
package com.valsafen.android.internal.flow

import android.util.Base64

internal class PayloadEncoder private constructor(private val flags: Int) {

    fun encode(payload: String?): String =
        Base64.encodeToString((payload ?: "").toByteArray(Charsets.UTF_8), flags)

    /** Gives no payload: the maker's encoding cannot be read here. */
    fun decode(encoded: String): String = ""

    companion object {
        /** For payloads sent over HTTP. */
        @JvmField
        val http = PayloadEncoder(Base64.URL_SAFE or Base64.NO_WRAP)

        /** For values kept on the device. */
        @JvmField
        val local = PayloadEncoder(Base64.NO_WRAP)
    }
}
