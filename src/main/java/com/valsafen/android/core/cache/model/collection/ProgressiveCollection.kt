/*
 * Keeps progressive media downloads on disk as files named by the MD5 hash of a key, inside a
 * "media" folder under per-task directories in the cache path. createFile builds the file for a
 * task and key, and append adds bytes to it. getPathWithKey searches every directory that
 * FileUtil.getDirectories lists for that hashed name, and removeWithKey deletes it from each of
 * them. Disk work runs on one shared IO-dispatcher scope, and the suspend methods wait for it to
 * finish.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.flow.FileUtil
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.Md5Hasher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgressiveCollection(private val cachePath: String) {
    private val currentDir = "media"
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Does nothing if the path does not exist. A SecurityException is logged rather than thrown,
     * so removeWithKey still goes on to the other directories.
     */
    private fun removeFromFile(fullPath: String) {
        run {
            val file = File(fullPath)
            if (file.exists().not())
                return@run
            try {
                file.delete()
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "Deleting from file completed: $fullPath"
                    Log.v("THEO_Cache", message)
                    LoggerImpl.dispatchLog(2, "THEO_Cache", message)
                }
            } catch (e: SecurityException) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "SecurityException deleting file: $fullPath | message: ${e.message}"
                    Log.e("THEO_Cache", message)
                    LoggerImpl.dispatchLog(6, "THEO_Cache", message)
                }
            }
        }
    }

     /**
      * This is the callback form of the suspend overload. The result, or any thrown error as
      * CACHE_SOURCE_ERROR with its message, is delivered on the main thread.
      */
     fun getPathWithKey(key: String, callback: Callback<String?>) {
         scope.launch {
            try {
                val result = getPathWithKey(key)
                withContext(Dispatchers.Main) {
                    callback.onSuccess(result)
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                 callback.onError(ErrorCode.CACHE_SOURCE_ERROR, e.message)
                }
             }
         }
     }

     suspend fun getPathWithKey(key: String): String? {
         if (LoggerImpl.isTagEnabled("THEO_Cache")) {
             val message = "ProgressiveCollection - getPathWithKey: $key"
             Log.v("THEO_Cache", message)
             LoggerImpl.dispatchLog(2, "THEO_Cache", message)
         }
         // Returns the first match in the order the directories are listed. It returns null when
         // nothing matches or when getDirectories returns null.
         return scope.async {
             FileUtil.getDirectories(cachePath)?.forEach {
                 val filePath = "${it.path}/$currentDir/${Md5Hasher.md5(key)}"
                if (File(filePath).exists()) {
                     return@async filePath
                 }
             }
            null
         }.await()
    }

    suspend fun append(file: File, data: ByteArray) {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "ProgressiveCollection append: ${file.path}"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(2, "THEO_Cache", message)
        }
        // Suspends until the write finishes, so a caller that appends chunks one after another
        // keeps them in order.
        scope.async {
            FileUtil.write(file, data, true)
        }.await()
    }

    suspend fun removeWithKey(key: String) {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "ProgressiveCollection - remove: $key"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(2, "THEO_Cache", message)
        }
        scope.async {
            FileUtil.getDirectories(cachePath)?.forEach {
                removeFromFile("${it.path}/$currentDir/${Md5Hasher.md5(key)}")
            }
        }.await()
    }

    fun createFile(taskId: String, key: String): File {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            val message = "ProgressiveCollection createFile: $key"
            Log.v("THEO_Cache", message)
            LoggerImpl.dispatchLog(2, "THEO_Cache", message)
        }
        // No separator is added after cachePath, so it must end with a slash. For example, "/c/"
        // and task "t1" give "/c/t1/media/<md5 of key>".
        val file = File(cachePath + "$taskId/$currentDir/${Md5Hasher.md5(key)}")
        // Only the parent folders are created here; the file itself is not.
        file.parentFile?.mkdirs()
        return file
    }
}
