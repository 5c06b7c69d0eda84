package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Content protection through the Conax integration.
 */
open class ConaxDRMConfiguration : DRMConfiguration()
