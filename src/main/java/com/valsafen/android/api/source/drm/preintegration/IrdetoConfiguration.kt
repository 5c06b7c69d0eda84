package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Content protection through the Irdeto integration.
 */
open class IrdetoConfiguration : DRMConfiguration()
