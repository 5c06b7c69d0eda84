/*
 * Persists segment metadata entries as one file each and looks them up by exact field matches.
 * Entries arrive only as JSON and are deserialized, then written under a path made from the first
 * reference, the collection's current directory and the MD5 hash of the entry key. Each filter
 * method builds a Condition over one field and runs the base filter inside run with the caller's
 * callback. Scalar fields are compared with ==, and array fields are compared with contentEquals.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.SegmentMetadataEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

class SegmentMetadataCollection(cachePath: String) : Collection<SegmentMetadataEntry>(
  cachePath,
  "segments_metadata"
) {

  /**
   * Unlike SegmentCollection, this class has no typed overload, so entries can be stored only from
   * JSON, using the same path layout.
   */
  override fun add(jsonEntry: String) {
    if (LoggerImpl.isTagEnabled("THEO_Cache")) {
      "SegmentMetadataCollection add: $jsonEntry".also {
        Log.v("THEO_Cache", it)
        LoggerImpl.dispatchLog(2, "THEO_Cache", it)
      }
    }

    val segmentMetadataEntry = ValsaFenSerializer.fromJson(
      jsonEntry, SegmentMetadataEntry::class.java
    )

    // An empty references array throws here, so no file is written for such an entry.
    val targetDirectory = segmentMetadataEntry.references[0]
    val fileName = Md5Hasher.md5(segmentMetadataEntry.key)
    val filePath = "$cachePath$targetDirectory/$currentDir/$fileName"
    writeEntryToFile(filePath, segmentMetadataEntry)
  }

  fun filterByByteSize(byteSize: Int, callback: Callback<List<SegmentMetadataEntry>>) {
    // The log step and the filter both run inside the block, and the block's value is the filtered
    // list that run receives along with the callback.
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentMetadataCollection - filterByByteSize: $byteSize".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      val predicate =
        Condition<SegmentMetadataEntry> { element -> element.byteSize == byteSize }
      filter(predicate)
    }
  }

  fun filterByManifestURL(manifestURL: String, callback: Callback<List<SegmentMetadataEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentMetadataCollection - filterByManifestURL: $manifestURL".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      val predicate =
        Condition<SegmentMetadataEntry> { element -> element.manifestURL == manifestURL }
      filter(predicate)
    }
  }

  fun filterByQualityId(qualityId: String, callback: Callback<List<SegmentMetadataEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentMetadataCollection - filterByQualityId: $qualityId".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      val predicate =
        Condition<SegmentMetadataEntry> { element -> element.qualityId == qualityId }
      filter(predicate)
    }
  }

  fun filterByReferences(references: Array<String>, callback: Callback<List<SegmentMetadataEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentMetadataCollection - filterByReferences: ${references.contentToString()}".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      // contentEquals matches element by element and in order, so ["a","b"] does not match
      // ["b","a"] or ["a"].
      val predicate =
        Condition<SegmentMetadataEntry> { element -> element.references.contentEquals(references) }
      filter(predicate)
    }
  }

  fun filterBySegmentURL(segmentURL: String, callback: Callback<List<SegmentMetadataEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentMetadataCollection - filterBySegmentURL: $segmentURL".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      // This is an exact string equality against segmentURLsegmentByteRange, with no prefix or
      // partial matching.
      val predicate =
        Condition<SegmentMetadataEntry> { element -> element.segmentURLsegmentByteRange == segmentURL }
      filter(predicate)
    }
  }

  fun filterByStartsAndEnds(startsAndEnds: DoubleArray, callback: Callback<List<SegmentMetadataEntry>>) {
    run(callback) {
      if (LoggerImpl.isTagEnabled("THEO_Cache")) {
        "SegmentMetadataCollection - filterByStartsAndEnds: ${startsAndEnds.contentToString()}".also {
          Log.v("THEO_Cache", it)
          LoggerImpl.dispatchLog(2, "THEO_Cache", it)
        }
      }
      // For a DoubleArray, contentEquals compares values position by position with Arrays.equals
      // rules, so NaN equals NaN but 0.0 and -0.0 differ, and [0.0, 4.0] does not match [4.0,
      // 0.0].
      val predicate =
        Condition<SegmentMetadataEntry> { element -> element.startsAndEnds.contentEquals(startsAndEnds) }
      filter(predicate)
    }
  }
}
