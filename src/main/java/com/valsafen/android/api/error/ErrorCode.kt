package com.valsafen.android.api.error

/**
 * The kinds of error the player reports. Each code has a numeric id, the form in which the
 * content player and its bridges hand an error over.
 */
enum class ErrorCode(val id: Int) {
    SOURCE_INVALID(1000),
    SOURCE_NOT_SUPPORTED(1001),
    MANIFEST_PARSE_ERROR(2001),
    NETWORK_ERROR(3000),
    NETWORK_TIMEOUT(3001),
    MEDIA_LOAD_ERROR(4000),
    MEDIA_DECODE_ERROR(4001),
    MEDIA_NOT_SUPPORTED(4002),
    CONTENT_PROTECTION_ERROR(6000),
    CONTENT_PROTECTION_NOT_SUPPORTED(6001),
    CONTENT_PROTECTION_CONFIGURATION_MISSING(6002),
    CONTENT_PROTECTION_INTERNAL_ERROR(6003),
    CONTENT_PROTECTION_LICENSE_ERROR(6004),
    CONTENT_PROTECTION_KEY_EXPIRED(6005),
    CONTENT_PROTECTION_OUTPUT_RESTRICTED(6006),
    CACHE_SOURCE_ERROR(7000),
    CACHE_CONTENT_PROTECTION_ERROR(7001),
    AD_ERROR(8000),
    LICENSE_ERROR(9000),
    LICENSE_EXPIRED(9001),
    LICENSE_INVALID_SOURCE(9002),
    LICENSE_INVALID_FEATURE(9003),
    THEO_LIVE_CHANNEL_NOT_FOUND(10000);

    companion object {
        /** The code with the given id; an unknown id is a MEDIA_LOAD_ERROR. */
        @JvmStatic
        fun fromId(id: Int): ErrorCode = values().firstOrNull { it.id == id } ?: MEDIA_LOAD_ERROR
    }
}
