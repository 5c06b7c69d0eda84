/*
 * Stores segment entries as individual files on disk and queries them by field equality. Both add
 * overloads end in the SegmentEntry one, so a JSON string is deserialized first and then written
 * at a path built from the entry's first reference, the collection's current directory and an MD5
 * hash of its key. Each filter method builds an equality predicate inside run, which is handed the
 * callback. Logging happens only while the THEO_Cache tag is enabled.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.SegmentEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

class SegmentCollection(cachePath: String) : Collection<SegmentEntry>(
  cachePath,
  "segments"
) {

  /**
   * Deserializes the JSON entry into a [SegmentEntry] and stores it.
   */
  override fun add(jsonEntry: String) {
    if (LoggerImpl.isTagEnabled("THEO_Cache")) {
      "SegmentCollection add: $jsonEntry".also {
        Log.v("THEO_Cache", it)
        LoggerImpl.dispatchLog(2, "THEO_Cache", it)
      }
    }

    // Delegates to the typed overload so that JSON and object inputs share one path-building and
    // write step.
    add(ValsaFenSerializer.fromJson(jsonEntry, SegmentEntry::class.java))
  }

  fun add(segmentEntry: SegmentEntry) {
    if (LoggerImpl.isTagEnabled("THEO_Cache")){
      "SegmentCollection add: ${segmentEntry.key}".also {
        Log.v("THEO_Cache", it)
        LoggerImpl.dispatchLog(2, "THEO_Cache", it)
      }
    }

    // references must hold at least one element; with an empty array this throws before anything
    // is written.
    val targetDirectory = segmentEntry.references[0]
    val fileName = Md5Hasher.md5(segmentEntry.key)
    // cachePath is joined with no separator, so it must end with one. For example, cachePath
    // "/c/", reference "m1" and currentDir "d" give "/c/m1/d/" followed by the hash.
    val filePath = "$cachePath$targetDirectory/$currentDir/$fileName"
    writeEntryToFile(filePath, segmentEntry)
  }

  fun filterByManifestURL(manifestURL: String, callback: Callback<List<SegmentEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentCollection - filterByManifestURL: $manifestURL".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      val predicate =
        Condition<SegmentEntry> { element -> element.manifestURL == manifestURL }
      filter(predicate)
    }
  }

  fun filterBySegmentURL(segmentURL: String, callback: Callback<List<SegmentEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentCollection - filterBySegmentURL: $segmentURL".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      val predicate =
        Condition<SegmentEntry> { element -> element.segmentURLsegmentByteRange == segmentURL }
      filter(predicate)
    }
  }

}
