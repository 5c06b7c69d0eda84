/*
 * Enumerates the two cache storage kinds, LEGACY and MEDIA3, with no behaviour.
 */
package com.valsafen.android.api.cache

enum class CacheStorageType {
    LEGACY,
    MEDIA3
}
