/*
 * Holds one CMCD state sample, whose properties Gson serializes under the short keys given in each
 * SerializedName annotation.
 */
package com.valsafen.android.internal.cmcd

import com.google.gson.annotations.SerializedName

/**
 * Only playbackState, timestamp and duration must be given; every other field stays null unless
 * set.
 */
data class CMCDState(
  @SerializedName("sta")
  var playbackState: String,
  @SerializedName("bl")
  var bufferLength: Int? = null,
  @SerializedName("tbl")
  var targetBufferLength: Int? = null,
  @SerializedName("ltc")
  var latency: Int? = null,
  @SerializedName("mtp")
  var bandwidthEstimate: Int? = null,
  @SerializedName("ts")
  var timestamp: Long,
  @SerializedName("theo-d")
  var duration: Long,
  @SerializedName("theo-vt")
  var activeVideoTrack: String? = null,
  @SerializedName("theo-at")
  var activeAudioTrack: String? = null,
  @SerializedName("theo-w")
  var weight: Int? = null,
  @SerializedName("theo-r")
  var reason: String? = null,
)
