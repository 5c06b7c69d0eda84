/*
 * Helpers for offline caching and DRM: finding caching tasks by their first source URL, locating
 * the first DRM-protected format a prepared DownloadHelper exposes, and releasing offline
 * licenses. releaseOrRemoveLicense falls back to deleting the keys through a Widevine MediaDrm
 * when the normal release fails. use runs a block and then releases the OfflineLicenseHelper, even
 * when the block throws.
 */
package com.valsafen.android.internal.offline

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.DownloadHelper
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskList
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

/**
 * Only each task's first source is compared, by exact string equality; tasks with no sources never
 * match.
 */
internal fun CachingTaskList.filterBySource(src: String): List<CachingTask> {
    return filter {
        it.source.sources.firstOrNull()?.src == src
    }
}

/**
 * Returns the earliest matching task in list order, or null if none match.
 */
internal fun CachingTaskList.findBySource(src: String): CachingTask? {
    return firstOrNull {
        it.source.sources.firstOrNull()?.src == src
    }
}

@OptIn(UnstableApi::class)
internal fun getFirstFormatWithDrmInitData(helper: DownloadHelper): Format? {
    // The helper must already be prepared, since the period count and mapped track info come from
    // preparation; the scan runs period, renderer, group, format, so the first DRM format in that
    // order is returned.
    for (periodIndex in 0 until helper.periodCount) {
        val mappedTrackInfo = helper.getMappedTrackInfo(periodIndex)
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until trackGroupArray.length) {
                val trackGroup = trackGroupArray[groupIndex]
                for (formatIndex in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(formatIndex)
                    if (format.drmInitData != null) {
                        return format
                    }
                }
            }
        }
    }
    return null
}

@OptIn(UnstableApi::class)
internal fun OfflineLicenseHelper.releaseOrRemoveLicense(keySetId: ByteArray) {
    try {
        this.releaseLicense(keySetId)
    } catch (e: DrmSession.DrmSessionException) {
        // releasing failed, remove the keys from the DRM instead
        val exoMediaDrm = FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(C.WIDEVINE_UUID)
        // The MediaDrm acquired above is released in finally whether removal succeeds, is
        // unsupported or fails otherwise.
        try {
            exoMediaDrm.removeOfflineLicense(keySetId)
        } catch (_: UnsupportedOperationException) {
            // removing the keys is not supported; nothing more to do
        } finally {
            exoMediaDrm.release()
        }
    }
}

@OptIn(ExperimentalContracts::class)
@UnstableApi
internal inline fun <R : Any?> OfflineLicenseHelper.use(block: (helper: OfflineLicenseHelper) -> R): R {
    // The contract tells the compiler the block runs exactly once, so callers may initialise vals
    // inside it.
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    try {
        return block(this)
    } finally {
        release()
    }
}
