/*
 * Carries one flag saying whether background audio is enabled.
 */
package com.valsafen.audio

data class BackgroundAudioConfig(val enabled: Boolean)
