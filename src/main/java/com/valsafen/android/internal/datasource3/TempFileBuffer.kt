/*
 * Buffers bytes in a temporary file in the app cache directory, with separate write and read
 * handles on it. Data appended through put can be read back at any position by readAt. Every
 * method locks on the file object. clear closes both handles and deletes the file; after that, put
 * and seek do nothing, and readAt and size return -1.
 */
package com.valsafen.android.internal.datasource3

import android.content.Context
import android.util.Log
import com.valsafen.android.internal.flow.LoggerImpl
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID

class TempFileBuffer(context: Context) {
    private val fileId = UUID.randomUUID().toString()

    private val file = File.createTempFile(fileId, ".mp3", context.cacheDir)
    /**
     * Mode "rwd" makes each write update the file content on storage synchronously.
     */
    private val fileHandleWriter = RandomAccessFile(file, "rwd")
    private val fileHandleReader = RandomAccessFile(file, "r")
    private var isClosed = false

    fun clear() {
        synchronized(file) {
            isClosed = true
            fileHandleWriter.close()
            fileHandleReader.close()
            val isDeleted = file.delete()
            if (LoggerImpl.isTagEnabled("THEO_MediaDataSource")) {
                val message = "file $file deleted: $isDeleted"
                Log.d("THEO_MediaDataSource", message)
                LoggerImpl.dispatchLog(Log.DEBUG, "THEO_MediaDataSource", message)
            }
        }
    }

    @Synchronized
    fun put(data: ByteArray) {
        synchronized(file) {
            if (!isClosed) {
                fileHandleWriter.write(data)
            }
        }
    }



    @Synchronized
    fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        synchronized(file) {
            if (!isClosed) {
                // The reader keeps its own file pointer, so this seek never moves the write
                // position; read returns -1 at end of file.
                fileHandleReader.seek(position)
                return fileHandleReader.read(buffer, offset, size)
            }
            else {
                return -1
            }
        }
    }

    @Synchronized
    fun seek(position: Long) {
        synchronized(file) {
            if (!isClosed) {
                // This moves only the write position, so the next put overwrites from here.
                fileHandleWriter.seek(position)
            }
        }
    }

    @Synchronized
    fun size(): Long {
        synchronized(file) {
            if (!isClosed) {
                // Returns the length of the whole file, which can be greater than the write
                // position after a seek.
                return fileHandleWriter.length()
            } else {
                return -1
            }
        }
    }
}
