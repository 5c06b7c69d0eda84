package com.valsafen.android.internal.flow

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal object FileUtil {
    /**
     * Deletes the file and all its sub-files and sub-directories.
     * Please note that this might be very slow depending on the size of the given file/directory tree.
     */
    fun deleteRecursively(file: File) {
        // list() returns null for a plain file or an unreadable directory, which ends the
        // recursion at that entry.
        val files = file.list()
        if (files != null) {
            for (filename in files) {
                deleteRecursively(File(file, filename))
            }
        }
        // Children are removed first because a directory must be empty to be deleted. A failed
        // delete is not reported.
        file.delete()
    }

    /**
     * Deletes a directory and all its sub-files and sub-directories.
     * Please note that this might be very slow depending on the size of the given directory tree.
     */
    fun deleteDirectory(file: File) {
        deleteRecursively(file)
        file.delete()
    }

    /**
     * Returns all sub-directories of the given parent directory.
     */
    fun getDirectories(path: String): Array<File>? {
        val directory = File(path)
        // Returns null for a missing path. listFiles also returns null when the path is not a
        // directory.
        if (!directory.exists()) {
            return null
        }
        return directory.listFiles { obj: File ->
            obj.isDirectory
        }
    }

    /**
     * Returns all sub-files of the given parent directory.
     */
    fun getFiles(path: String): Array<File>? {
        val directory = File(path)
        if (!directory.exists()) {
            return null
        }
        return directory.listFiles { obj: File ->
            obj.isFile
        }
    }

    /**
     * Writes the given data to the given file.
     *
     * @param file   The file to write the data to.
     * @param data   The data to be written to the file.
     * @param append When true writes behind the current content of the file, otherwise overrides the file content.
     */
    fun write(file: File, data: ByteArray, append: Boolean) {
        try {
            // use closes the stream even when the write throws.
            FileOutputStream(file, append).use { fos -> fos.write(data) }
        } catch (ioException: IOException) {
            // Write errors are never rethrown. They are logged only when the tag is enabled, so
            // the caller cannot tell that a write failed.
            if (LoggerImpl.isTagEnabled("FileUtil")) {
                val message = "IOException writing to file: ${file.path} | message: ${ioException.message}"
                Log.e("FileUtil", message)
                LoggerImpl.dispatchLog(Log.ERROR, "FileUtil", message)
            }
        }
    }
}
