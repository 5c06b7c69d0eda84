/*
 * Accepts exactly five ID3 frame ids as Yospace ids; every other id returns false.
 */
package com.valsafen.android.internal.yospace

internal object YospaceId3Util {
    fun isYospaceId3Id(id: String): Boolean {
        return when (id) {
            "YCSP", "YMID", "YDUR", "YSEQ", "YTYP" -> true
            else -> false
        }
    }
}
