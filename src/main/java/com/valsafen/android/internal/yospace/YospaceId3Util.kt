package com.valsafen.android.internal.yospace

/**
 * Exact, case-sensitive match on five frame ids; any other id returns false.
 */
internal fun isYospaceId3Id(id: String): Boolean {
    return when (id) {
        "YCSP", "YMID", "YDUR", "YSEQ", "YTYP" -> true
        else -> false
    }
}
