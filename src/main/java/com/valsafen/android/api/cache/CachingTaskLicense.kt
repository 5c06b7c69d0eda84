package com.valsafen.android.api.cache

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * The offline licence of a caching task.
 */
interface CachingTaskLicense {
    fun renew()

    fun renew(drmConfiguration: DRMConfiguration)
}
