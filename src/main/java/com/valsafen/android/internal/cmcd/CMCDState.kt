package com.valsafen.android.internal.cmcd

import b7.c_2

/**
 * Timestamp and duration are in ms; build() rounds the Int metrics to hundreds.
 */
data class CMCDState(
  @c_2("sta")
  var playbackState: String,
  @c_2("bl")
  var bufferLength: Int? = null,
  @c_2("tbl")
  var targetBufferLength: Int? = null,
  @c_2("ltc")
  var latency: Int? = null,
  @c_2("mtp")
  var bandwidthEstimate: Int? = null,
  @c_2("ts")
  var timestamp: Long,
  @c_2("theo-d")
  var duration: Long,
  @c_2("theo-vt")
  var activeVideoTrack: String? = null,
  @c_2("theo-at")
  var activeAudioTrack: String? = null,
  @c_2("theo-w")
  var weight: Int? = null,
  @c_2("theo-r")
  var reason: String? = null,
)
