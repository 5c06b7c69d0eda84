package com.valsafen.android.api.cache

import com.valsafen.android.internal.trackselection.CachingTrackSelection
import java.util.Date

/**
 * What a caching task stores of a source: how much ([amount], e.g. "100%" or a duration), at
 * most which [bandwidth] (negative for no cap), until when, where, and in which languages.
 */
data class CachingParameters(
    val amount: String,
    val expirationDate: Date,
    val bandwidth: Long = -1,
    val preferredTrackSelection: CachingTrackSelection = CachingTrackSelection(),
    val storageType: CacheStorageType = CacheStorageType.MEDIA3,
)
