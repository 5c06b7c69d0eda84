/*
 * Stores caching task entries as JSON files under cachePath, one directory per task id, with a
 * subdirectory named by currentDir and a file named by the MD5 of the entry key. The add methods
 * build that path and pass it to writeEntryToFile, which writes in a coroutine on scope.
 * getEntryFromFile reads a file back and turns a missing file or an IOException into null.
 * Removing by key runs the base removal and then deletes the task's whole directory in the
 * background, and the filter methods pass a predicate's matches to a callback through run.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.FileUtil
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class CachingTaskCollection(cachePath: String) :
    Collection<CachingTaskEntry>(cachePath, "cachingtasks") {

    /**
     * Reads the whole file as UTF-8 and deserializes it; only IOException is caught, and it is
     * logged at priority 6 (error).
     */
    override fun getEntryFromFile(path: String): CachingTaskEntry? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        return try {
            val jsonEntry = FileInputStream(file).use { it.readBytes() }.toString(Charsets.UTF_8)
            ValsaFenSerializer.fromJson(jsonEntry, CachingTaskEntry::class.java)
        } catch (e: IOException) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "IOException reading from file: $path | message: ${e.message}"
                Log.e("THEO_Cache", message)
                LoggerImpl.dispatchLog(6, "THEO_Cache", message)
            }
            null
        }
    }

    override fun writeEntryToFile(pathname: String, entry: CachingTaskEntry) {
        // The write runs on scope, so this returns before the file exists; a read straight after
        // add may still find nothing.
        scope.launch {
            val file = File(pathname)
            // FileOutputStream does not create parent directories, so the task id and currentDir
            // levels must exist before opening.
            file.parentFile?.mkdirs()
            try {
                // Opening truncates any existing file, so adding an entry with the same id and key
                // again replaces the earlier JSON.
                FileOutputStream(file).use { it: FileOutputStream ->
                    it.write(ValsaFenSerializer.toJson(entry).toByteArray())
                    if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                        val message = "Writing to file completed: $pathname"
                        Log.v("THEO_Cache", message)
                        LoggerImpl.dispatchLog(2, "THEO_Cache", message)
                    }
                }
            } catch (e: IOException) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "IOException writing to file: $pathname | message: ${e.message}"
                    Log.e("THEO_Cache", message)
                    LoggerImpl.dispatchLog(6, "THEO_Cache", message)
                }
            }
        }
    }

    /**
     * Adds an entry to the collection
     * @param cachingTaskEntry the entry to be added
     */
    fun add(cachingTaskEntry: CachingTaskEntry) {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "CachingTaskCollection add: ${cachingTaskEntry.id}"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(2, "THEO_Cache", message)
        }
        val taskId = cachingTaskEntry.id
        // Hashing the key gives a fixed-format file name whatever characters the key holds.
        val keyHash = Md5Hasher.md5(cachingTaskEntry.key)
        // cachePath is joined with no separator, so it must end with a slash: with cachePath
        // "/c/", id "t1" and currentDir "d", the file is "/c/t1/d/" followed by the key hash.
        val path = "$cachePath$taskId/$currentDir/$keyHash"
        writeEntryToFile(path, cachingTaskEntry)
    }

    private fun removeTaskDir(taskId: String) {
        scope.launch {
            // Deleting this directory removes every entry file written for the task, under any
            // currentDir.
            val path = "$cachePath$taskId"
            val dir = File(path)
            if (dir.exists()) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "${this@CachingTaskCollection::class.java.simpleName} - removingTask: $path"
                    Log.v("THEO_Cache", message)
                    LoggerImpl.dispatchLog(2, "THEO_Cache", message)
                }
                FileUtil.deleteDirectory(dir)
            }
        }
    }

    override fun add(jsonEntry: String) {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "CachingTaskCollection add: $jsonEntry"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(2, "THEO_Cache", message)
        }
        // Parses the JSON first, so the typed add can read the entry's id and key to build the
        // path.
        val cachingTaskEntry: CachingTaskEntry = ValsaFenSerializer.fromJson(jsonEntry, CachingTaskEntry::class.java)
        add(cachingTaskEntry)
    }

    override fun removeEntryWithKey(key: String) {
        // The key is also used as the task id here, so the directory removed is cachePath followed
        // by the key.
        super.removeEntryWithKey(key)
        removeTaskDir(key)
    }

    fun filterByCachingParameters(
        parameters: CachingParameters,
        callback: Callback<List<CachingTaskEntry>>,
    ) {
        run(callback) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "CachingTaskCollection - filterByCachingParameters: $parameters"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(2, "THEO_Cache", message)
            }
            // Matching relies on CachingParameters equality, not identity.
            this.filter { it.parameters == parameters }
        }
    }

    fun filterById(
        id: String,
        callback: Callback<List<CachingTaskEntry>>,
    ) {
        run(callback) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "CachingTaskCollection - filterById: $id"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(2, "THEO_Cache", message)
            }
            // Every entry whose id matches is returned, so one id can yield several entries when
            // they differ by key.
            this.filter { it.id == id }
        }
    }

    fun filterBySourceDescription(
        sourceDescription: SourceDescription,
        callback: Callback<List<CachingTaskEntry>>,
    ) {
        run(callback) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "CachingTaskCollection - filterBySourceDescription: $sourceDescription"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(2, "THEO_Cache", message)
            }
            this.filter { it.sourceDescription == sourceDescription }
        }
    }
}
