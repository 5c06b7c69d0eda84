package com.valsafen.android.api.source.drm

/**
 * The content protection a [com.valsafen.android.api.source.TypedSource] needs; each
 * integration has its own subclass.
 */
open class DRMConfiguration
