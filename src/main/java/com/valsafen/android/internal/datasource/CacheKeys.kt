/*
 * Builds the string keys used to look up stored manifests and segments for a DataSpec.
 */
package com.valsafen.android.internal.datasource

import androidx.media3.common.C
import androidx.media3.datasource.DataSpec

internal object CacheKeys {

  private const val MAX_SAFE_INTEGER = 9007199254740991L

  fun createRange(begin: Long, end: Long = -1): Pair<Long, Long> {
    val from = begin
    // end is a byte length, so the last byte (inclusive) is begin+length-1; e.g. begin 100, length
    // 50 gives 100..149, while -1 leaves the range open.
    val to = if (end == -1L) MAX_SAFE_INTEGER else end + begin - 1
    return Pair(from, to)
  }

  fun createManifestEntryKey(dataSpec: DataSpec): String {
    return dataSpec.uri.toString()
  }

  fun createSegmentEntryKey(dataSpec: DataSpec): String {
    var segmentKey = dataSpec.uri.toString()

    // Whole-resource requests keep the bare URI; ranged ones append "from,to" directly after it.
    if (dataSpec.position != 0L || dataSpec.length != C.LENGTH_UNSET.toLong()) {
      val range = createRange(dataSpec.position, dataSpec.length)

      segmentKey += range.first.toString() + "," + range.second.toString()
    }

    return segmentKey
  }

}
