/*
 * Holds the stores that make up the on-disk cache. The cache directory is resolved from the
 * Context once, and every collection is built on that same path. All six are created together when
 * this object is constructed, so they share one location.
 */
package com.valsafen.android.core.cache

import android.content.Context
import com.valsafen.android.core.cache.model.collection.CachingTaskCollection
import com.valsafen.android.core.cache.model.collection.LicenseCollection
import com.valsafen.android.core.cache.model.collection.ManifestCollection
import com.valsafen.android.core.cache.model.collection.ProgressiveCollection
import com.valsafen.android.core.cache.model.collection.SegmentCollection
import com.valsafen.android.core.cache.model.collection.SegmentMetadataCollection
import com.valsafen.android.internal.cachecontrol.CacheDirectories

class PersistentStorage(context: Context) {
    /**
     * Computed once at construction and passed unchanged to each collection below.
     */
    private val cachePath: String = CacheDirectories.getCacheDirectory(context)
    val cachingTasks: CachingTaskCollection = CachingTaskCollection(cachePath)
    val licenses: LicenseCollection = LicenseCollection(cachePath)
    val manifests: ManifestCollection = ManifestCollection(cachePath)
    val segmentMetadata: SegmentMetadataCollection = SegmentMetadataCollection(cachePath)
    val segments: SegmentCollection = SegmentCollection(cachePath)
    val progressives: ProgressiveCollection = ProgressiveCollection(cachePath)
}
