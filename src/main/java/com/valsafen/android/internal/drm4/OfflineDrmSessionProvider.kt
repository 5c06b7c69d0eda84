/*
 * Supplies Media3 with a DRM session manager for each media item, preferring a stored offline key
 * set when one exists for the item's source. `get` reads the typed source from the item's metadata
 * extras. It then looks up the source's cached download tasks to find an offline key set ID. Only
 * one manager is kept. It is reused only while both the DRM configuration and the key set ID match
 * the last build; otherwise a new manager is built and the three private fields are overwritten
 * together. These fields are mutated without synchronization.
 */
package com.valsafen.android.internal.drm4

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.internal.datasource2.SourceBundle
import com.valsafen.android.internal.drm2.ContentProtectionIntegrationRegistry
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.offline.filterBySource
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage

class OfflineDrmSessionProvider(
  private val network: DefaultNetwork,
  private val cache: Cache?,
  private val contentProtectionIntegrationInitProvider: ContentProtectionIntegrationRegistry
) : DrmSessionManagerProvider {

  private var offlineKeySetId: ByteArray? = null
  private var drmConfiguration: DRMConfiguration? = null
  private var manager: DrmSessionManager? = null

  /**
   * Returns null when there is no cache or no task for the source's URL. The sequence is lazy, so
   * scanning stops at the first DRM data entry that yields a key set ID. A missing
   * `DrmOfflineSessionStorage` instance throws `IllegalStateException`.
   */
  fun findOfflineKeySetId(source: TypedSource): ByteArray? {
    // Find the TaskList for the used source.
    val cache = cache ?: return null
    val tasks = cache.tasks
    val sourceTasks = tasks.filterBySource(source.src)
    if (sourceTasks.isEmpty()) return null

    // Find the first offline keySetId among the source's tasks.
    val integration = DrmOfflineSessionStorage.getInstance()
      ?: error("Required value was null.")
    return sourceTasks.asSequence()
      .filter { integration.hasDrmInfo(it.id) }
      .flatMap { integration.getTaskDrmData(it.id) }
      .firstNotNullOfOrNull { integration.getOfflineKeySetId(it) }
  }

  /**
   * Arrays are compared by content, and null matches null. A source without an offline key set can
   * therefore reuse a manager built without one.
   */
  fun isCachedFor(configuration: DRMConfiguration, keySetId: ByteArray?): Boolean =
    configuration == drmConfiguration && keySetId.contentEquals(offlineKeySetId)

  fun build(drmConfiguration: DRMConfiguration, keySetId: ByteArray? = null): DefaultDrmSessionManager {
    val drmCallback = ExoMediaDrmCallback(network, drmConfiguration, contentProtectionIntegrationInitProvider)
    val mgrBuilder = DefaultDrmSessionManager.Builder()
    // Only a single key system, the one chosen by `findKeySystem`, is registered with the builder.
    val (keySystemId, keySystemConfiguration) = drmConfiguration.findKeySystem()
    mgrBuilder.setUuidAndExoMediaDrmProvider(keySystemId, SoftwareDecryptDrmProvider(keySystemConfiguration))
    val result = mgrBuilder.build(drmCallback)

    // Load any offline keyset.
    result.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetId)

    return result
  }

  override fun get(
    mediaItem: MediaItem,
  ): DrmSessionManager {
    // Missing extras throw `IllegalStateException`.
    val extras = mediaItem.mediaMetadata.extras ?: error("Required value was null.")
    val bundle = SourceBundle.fromBundle(extras)
    // Items without a DRM configuration get Media3's unsupported manager, and the cached manager
    // is left as it is.
    val drm = bundle.typedSource.drm
      ?: return DrmSessionManager.DRM_UNSUPPORTED


    val keySetId = findOfflineKeySetId(bundle.typedSource)
    return manager?.takeIf { isCachedFor(drm, keySetId) } ?: build(drm, keySetId).also {
      drmConfiguration = drm
      offlineKeySetId = keySetId
      manager = it
    }
  }

}
