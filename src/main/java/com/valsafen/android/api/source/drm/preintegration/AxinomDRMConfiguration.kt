package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Content protection through the Axinom integration.
 */
open class AxinomDRMConfiguration : DRMConfiguration()
