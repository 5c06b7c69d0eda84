package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.KeySystemConfiguration

/**
 * KeyOS settings for one key system (Widevine or PlayReady).
 */
data class KeyOSKeySystemConfiguration(val customdata: String? = null) : KeySystemConfiguration()
