/*
 * Exposes licence renewal for one caching task by forwarding to that task's renew, passing null
 * when no DRM configuration is given.
 */
package com.valsafen.android.internal.cachecontrol

import com.valsafen.android.api.cache.CachingTaskLicense
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.internal.cache.CachingTaskImpl

internal class CachingTaskLicenseImpl(private val cachingTask: CachingTaskImpl) : CachingTaskLicense {
    override fun renew() {
        cachingTask.renew(null)
    }

    override fun renew(drmConfiguration: DRMConfiguration) {
        cachingTask.renew(drmConfiguration)
    }
}
