package com.valsafen.mediacodec.event

import com.valsafen.android.api.cache.CachingTaskError
import java.util.UUID

/**
 * An offline DRM session was stored (with the key ids it holds) or could not be (with the error).
 */
class DrmOfflineSessionEvent(val keyIds: List<UUID>?, val error: CachingTaskError?) : Event {
    override fun getType(): EventType<DrmOfflineSessionEvent> = MediaControllerEventTypes.DRMOFFLINESESSION
}
