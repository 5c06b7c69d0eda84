/*
 * Two-value choice of playback pipeline: LEGACY or MEDIA3.
 */
package com.valsafen.android.api.source

enum class PlaybackPipeline {
  LEGACY, MEDIA3
}
