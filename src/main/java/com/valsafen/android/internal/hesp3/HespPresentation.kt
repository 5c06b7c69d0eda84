/*
 * Holds one serializable presentation: time bounds, audio and video tracks, current time, optional
 * base URL and protection. Its manifest back-reference is transient and lateinit, so it must be
 * assigned after deserialization before being read.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.valsafen.android.internal.hesp.Presentation")
data class HespPresentation(
  val id: String,
  val timeBounds: TimeBounds,
  val audio: List<AudioTrack>,
  val video: List<VideoTrack>,
  val currentTime: ScaledValue,
  /** Media location root URL */
  val baseUrl: String? = null,
  val protection: SwitchingSetProtection? = null,
) {
  /**
   * Circular dependency of [HespPresentation.parent] and [Manifest.presentations].
   */
  @Transient
  lateinit var parent: HespManifest

  /**
   * Lists only constructor properties and never reads parent, so it works before parent is
   * assigned.
   */
  override fun toString(): String =
    "Presentation(id=$id, timeBounds=$timeBounds, audio=$audio, video=$video, currentTime=$currentTime, baseUrl=$baseUrl, protection=$protection)"
}
