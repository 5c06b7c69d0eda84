package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Content protection through the DRMtoday integration.
 */
open class DRMTodayConfiguration : DRMConfiguration()
