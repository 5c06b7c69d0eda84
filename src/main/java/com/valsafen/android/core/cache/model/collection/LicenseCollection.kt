package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.LicenseEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

class LicenseCollection(cachePath: String) :
    Collection<LicenseEntry>(cachePath, "licenses") {

    override fun add(jsonEntry: String) {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "LicenseCollection add: $jsonEntry"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(2, "THEO_Cache", message)
        }
        val licenseEntry: LicenseEntry =
            ValsaFenSerializer.fromJson(jsonEntry, LicenseEntry::class.java)
        // Throws when references is empty. Only the first reference picks the directory, so
        // entries sharing that reference and key overwrite each other.
        val reference = licenseEntry.references[0]
        val keyHash = Md5Hasher.md5(licenseEntry.key)
        val path = "$cachePath$reference/$currentDir/$keyHash"
        writeEntryToFile(path, licenseEntry)
    }

    /**
     * Filters the Collection for a specific key.
     * @param offlineLicenseKeySetId the offlineLicenseKeySetId of the license
     * @param callback the result of the call is passed back
     */
    fun filterByOfflineLicenseKeySetId(
        offlineLicenseKeySetId: String, callback: Callback<List<LicenseEntry>>,
    ) {
        run(callback) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "LicenseCollection - filterByOfflineLicenseKeySetId: $offlineLicenseKeySetId"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(2, "THEO_Cache", message)
            }
            // Matching is exact string equality, and every matching entry is returned, which may
            // be none.
            this.filter { it.offlineLicenseKeySetId == offlineLicenseKeySetId }
        }
    }

    /**
     * Filters the Collection for a specific reference array.
     * @param references the reference array
     * @param callback the result of the call is passed back
     */
    fun filterByReferences(references: Array<String>, callback: Callback<List<LicenseEntry>>) {
        run(callback) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "LicenseCollection - filterByReferences: ${references.contentToString()}"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(2, "THEO_Cache", message)
            }
            // contentEquals matches only arrays of the same length with equal elements in the same
            // order, so a reordered array does not match.
            this.filter { it.references.contentEquals(references) }
        }
    }
}
