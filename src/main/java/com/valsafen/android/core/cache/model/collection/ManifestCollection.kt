/*
 * Stores manifest entries as files under the cache path and finds them by location URL, reference
 * list or response URL. A JSON entry is deserialized and passed to the typed add, which builds the
 * file path from the entry's first reference and an MD5 hash of its key. Each lookup builds a
 * Condition and passes it to the inherited filter inside run, which is given the callback.
 */
package com.valsafen.android.core.cache.model.collection

import com.valsafen.android.core.cache.model.ManifestEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

class ManifestCollection(cachePath: String) : Collection<ManifestEntry>(cachePath, "manifests") {

  override fun add(jsonEntry: String) {
    val logger = LoggerImpl
    if (logger.isTagEnabled("THEO_Cache")) {
      val message = "ManifestCollection add: ${jsonEntry}"
      android.util.Log.v("THEO_Cache", message)
      logger.dispatchLog(2, "THEO_Cache", message)
    }
    // The typed overload logs again, so an entry added from JSON is logged twice: first as JSON,
    // then by key.
    add(ValsaFenSerializer.fromJson(jsonEntry, ManifestEntry::class.java) as ManifestEntry)
  }

  fun add(manifestEntry: ManifestEntry) {
    val logger = LoggerImpl
    if (logger.isTagEnabled("THEO_Cache")) {
      val message = "ManifestCollection add: ${manifestEntry.key}"
      android.util.Log.v("THEO_Cache", message)
      logger.dispatchLog(2, "THEO_Cache", message)
    }
    // Only the first reference picks the directory, and an empty references array throws here
    // before anything is written.
    val reference = manifestEntry.references[0]
    // Hashing the key gives one file name per key, so entries with the same key and first
    // reference share a path. For example, cachePath "c/" and reference "r1" give
    // "c/r1/<currentDir>/<hash>".
    val fileName = Md5Hasher.md5(manifestEntry.key)
    writeEntryToFile("$cachePath$reference/$currentDir/$fileName", manifestEntry)
  }

  fun filterByLocationURL(locationURL: String, callback: Callback<List<ManifestEntry>?>) {
    run(callback) {
      val logger = LoggerImpl
      if (logger.isTagEnabled("THEO_Cache")) {
        val message = "ManifestCollection - filterByLocationURL: ${locationURL}"
        android.util.Log.v("THEO_Cache", message)
        logger.dispatchLog(2, "THEO_Cache", message)
      }
      Condition<ManifestEntry> { manifestEntry ->
        manifestEntry.locationURL == locationURL
      }.let { filter(it) }
    }
  }

  fun filterByReferences(references: Array<String>, callback: Callback<List<ManifestEntry>?>) {
    run(callback) {
      val logger = LoggerImpl
      if (logger.isTagEnabled("THEO_Cache")) {
        val referencesText = java.util.Arrays.toString(references)
        val message = "ManifestCollection - filterByReferences: ${referencesText}"
        android.util.Log.v("THEO_Cache", message)
        logger.dispatchLog(2, "THEO_Cache", message)
      }
      Condition<ManifestEntry> { manifestEntry ->
        java.util.Arrays.equals(manifestEntry.references, references)
      }.let { filter(it) }
    }
  }

  fun filterByResponseURL(responseURL: String, callback: Callback<List<ManifestEntry>?>) {
    run(callback) {
      val logger = LoggerImpl
      if (logger.isTagEnabled("THEO_Cache")) {
        val message = "ManifestCollection - filterByResponseURL: ${responseURL}"
        android.util.Log.v("THEO_Cache", message)
        logger.dispatchLog(2, "THEO_Cache", message)
      }
      Condition<ManifestEntry> { manifestEntry ->
        manifestEntry.responseURL == responseURL
      }.let { filter(it) }
    }
  }

}
