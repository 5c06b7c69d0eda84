package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.core.cache.model.Entry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.FileUtil
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import com.valsafen.android.internal.util.Condition
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each entry is one serialized object file at <bucket folder>/<currentDir>/md5(key), where every
 * directory directly under cachePath is a bucket, so the same key can exist in several buckets.
 */
abstract class Collection<E : Entry>(protected val cachePath: String, protected val currentDir: String) {
    /**
     * Reads, writes and deletes all run here, one at a time in the order they are issued; the
     * non-suspending methods return before their file work has finished.
     */
    protected val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Add an entry provided as JSON object to the cache
     * @param jsonEntry the json object
     */
    abstract fun add(jsonEntry: String)

    /**
     * Get an entry for the key synchronously
     * @param key the key of the entry
     * @return the entry or null if key doesn't exist
     */
    suspend fun getEntryWithKey(key: String): E? {
        return scope.async {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "${this@Collection::class.java.simpleName} - getEntryWithKey: $key"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
            }
            var entry:E? = null
            // Buckets are searched in listing order and the first readable entry wins; with no
            // bucket directories the result is null.
            FileUtil.getDirectories(cachePath)?.let { folders ->
                for (folder in folders) {
                    entry = getEntryFromFile(folder.path + "/" + currentDir + "/" + Md5Hasher.md5(key))
                    if (entry != null) {
                        break
                    }
                }
            }
            entry
        }.await()
    }

    /**
     * Get an entry for the key asynchronously
     * @param key the key of the entry
     * @param callback [Callback] with the entry. null if key doesn't exist
     */
    fun getEntryWithKey(key: String, callback: Callback<E?>) = run(callback) { getEntryWithKey(key) }

    /**
     * Filters entries based on a provided key synchronously.
     * @param key the key to filter entries by
     * @return A list of entries matching the key if exists, otherwise an empty list
     */
    suspend fun filterByKey(key: String): List<E> {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message="${this::class.java.simpleName} - filterByKey: $key"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(Log.VERBOSE,"THEO_Cache", message)
        }
        // This reads and deserializes every entry file in every bucket, so its cost grows with the
        // cache size.
        return filter { it.key == key }
    }

    /**
     * Filters entries based on a provided key asynchronously.
     * @param key the key to filter entries by
     * @param callback [Callback] with the result. Empty list of entries if key doesn't exist
     */
    fun filterByKey(key: String, callback: Callback<List<E>>) = run(callback) { filterByKey(key) }

    /**
     * Get all entries in the cache synchronously
     * @return a list of cache entries
     */
    suspend fun getAll(): List<E> {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message="${this::class.java.simpleName} - getAll"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
        }
        return filter { true }
    }

    /**
     * Get all entries in the cache asynchronously
     * @param callback [Callback] with the result. Empty list cache is empty
     */
    fun getAll(callback: Callback<List<E>>) = run(callback) { getAll() }

    /**
     * Check whether a key exists in the cache synchronously
     * @param key the key to be checked
     * @return true if key exists, false otherwise
     */
    suspend fun contains(key: String): Boolean {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "${this::class.java.simpleName} - contains: $key"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
        }
        // Any failure during the lookup is reported as false rather than thrown.
        return try {
            this.getEntryWithKey(key) != null
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Check whether a key exists in the cache asynchronously
     * @param key the key to be checked
     * @param callback [Callback] with the result
     */
    fun contains(key: String, callback: Callback<Boolean>) = run(callback){ contains(key) }

    /**
     * Clear the cache asynchronously
     */
    fun clear() {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "${this::class.java.simpleName} - clear"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
        }
        // This is fire-and-forget, so entries may still be readable just after the call returns.
        // Only files inside each bucket's currentDir are removed; the folders stay.
        scope.launch {
            FileUtil.getDirectories(cachePath)?.let { folders ->
                folders.forEach { folder ->
                    FileUtil.getFiles(folder.path + "/" + currentDir + "/")?.let {
                        it.forEach { file ->
                            deleteEntryFile(file.path)
                        }
                    }
                }
            }
        }
    }

    protected suspend fun filter(condition: Condition<E>) = scope.async {
        // A missing cachePath or bucket directory gives no entries instead of an error, and files
        // that cannot be read are skipped through mapNotNull.
        FileUtil.getDirectories(cachePath)?.asSequence().orEmpty()
            .flatMap { bucketFolder ->
                FileUtil.getFiles(bucketFolder.path + "/" + currentDir + "/")?.asSequence().orEmpty().mapNotNull { file ->
                    getEntryFromFile(file.path)
                }
            }
            .filter { condition.check(it) }
            .toList()
    }.await()

    protected open fun writeEntryToFile(pathname: String, entry: E) {
        // The write is asynchronous, so a read issued right after this call may not see the entry
        // yet.
        scope.launch {
            val file = File(pathname)
            // The bucket's currentDir may not exist yet, and FileOutputStream cannot create
            // missing parent directories.
            file.parentFile?.mkdirs()
            try {
                // FileOutputStream truncates an existing file, so writing an existing key replaces
                // its entry.
                FileOutputStream(file).use { fos ->
                    ObjectOutputStream(fos).use { os ->
                        os.writeObject(entry)
                        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                            val message = "Writing to file completed: ${pathname}"
                            Log.v("THEO_Cache", message)
                            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
                        }
                    }
                }
            } catch (ex: IOException) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "IOException writing to file: $pathname | message: ${ex.message}"
                    Log.e("THEO_Cache", message)
                    LoggerImpl.dispatchLog(Log.ERROR, "THEO_Cache", message)
                }
            }
        }
    }

    protected open fun getEntryFromFile(path: String): E? {
        val file = File(path)
        // A missing file is the normal miss case and is not logged.
        if (!file.exists()) {
            return null
        }
        try {
            FileInputStream(file).use { fis ->
                ObjectInputStream(fis).use { ois ->
                    return ois.readObject() as E
                }
            }
        } catch (ex: IOException) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "IOException reading from file: $path | message: ${ex.message}"
                Log.e("THEO_Cache", message)
                LoggerImpl.dispatchLog(Log.ERROR, "THEO_Cache", message)
            }
            return null
        } catch (ex: ClassNotFoundException) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "ClassNotFoundException reading from file: $path | message: ${ex.message}"
                Log.e("THEO_Cache", message)
                LoggerImpl.dispatchLog(Log.ERROR, "THEO_Cache", message)
            }
            return null
        }
    }

    protected fun removeEntryFromFile(path: String) {
        scope.launch {
            deleteEntryFile(path)
        }
    }

    private fun deleteEntryFile(path: String) {
            val file = File(path)
            if (!file.exists()) {
                return
            }
            try {
                // The Boolean returned by delete is not checked, so a file that could not be
                // deleted still logs completion.
                file.delete()
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "Deleting from file completed: ${path}"
                    Log.v("THEO_Cache", message)
                    LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
                }

            } catch (ex: SecurityException) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "SecurityException deleting file: $path | message: ${ex.message}"
                    Log.e("THEO_Cache", message)
                    LoggerImpl.dispatchLog(Log.ERROR, "THEO_Cache", message)
                }
            }
    }

    /**
     * Remove an entry by key
     * @param key the key of the entry to be removed
     */
    open fun removeEntryWithKey(key: String) {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message="${this::class.java.simpleName} - remove: $key"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
        }
        scope.launch {
            // Unlike the lookup, this deletes the key's file from every bucket, not only the first
            // one that has it.
            FileUtil.getDirectories(cachePath)?.let { folders ->
                folders.forEach { folder ->
                    val pathname = folder.path + "/" + currentDir + "/" + Md5Hasher.md5(key)
                    deleteEntryFile(pathname)
                }
            }
        }
    }

    /**
     * The task runs on the IO scope, and the callback is always invoked on the main thread.
     */
    protected fun <T> run(callback: Callback<T>, task: suspend () -> T) {
        scope.launch {
            try {
                val stat = task()
                withContext(Dispatchers.Main) {
                    callback.onSuccess(stat)
                }
            } catch (cause: CancellationException) {
                //noop
            } catch (cause: ValsaFenException) {
                // Player exceptions keep their own error code; any other failure becomes
                // CACHE_SOURCE_ERROR.
                withContext(Dispatchers.Main) {
                    callback.onError(cause.code, cause.message)
                }
            } catch (cause: Throwable) {
                withContext(Dispatchers.Main) {
                    callback.onError(ErrorCode.CACHE_SOURCE_ERROR, cause.message)
                }
            }
        }
    }
}
