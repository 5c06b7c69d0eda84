/*
 * Data class carrying a nullable maxBitrate, compared by value.
 */
package com.valsafen.android.api.source

data class SourceAbrConfiguration(
  val maxBitrate: Int?
)
