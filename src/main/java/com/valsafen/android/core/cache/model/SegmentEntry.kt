/*
 * Cache record for a segment whose bytes sit in a direct ByteBuffer. Java serialization can't
 * write a ByteBuffer, so the field is transient. Custom hooks add it after the default fields, as
 * an int length and then the raw bytes.
 */
package com.valsafen.android.core.cache.model

import java.io.EOFException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import kotlin.jvm.Transient

class SegmentEntry(
    key: String,
    val segmentURLsegmentByteRange: String,
    val manifestURL: String,
    @field:Transient var data: ByteBuffer,
    val references: Array<String>
) : Entry(key) {

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Read order mirrors writeObject: the default fields, then the length, then the bytes.
        val bufferSize = input.readInt()
        data = ByteBuffer.allocateDirect(bufferSize)
        val channel = Channels.newChannel(input)
        var bytesRead = 0
        // A channel read may deliver fewer bytes than are left, so this loops until bufferSize is
        // reached; -1 means the stream ended early.
        while (bytesRead < bufferSize) {
            val result = channel.read(data)
            if (result == -1) throw EOFException("End of file before fully reading buffer")
            bytesRead += result
        }
        data.rewind()
    }

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeInt(data.limit())
        val channel = Channels.newChannel(out)
        val bytesWritten = channel.write(data)
        if (bytesWritten != data.limit()) throw IOException("Could not fully write buffer to output stream")

        // Rewind to allow reading data multiple times
        data.rewind()
    }

    companion object {
        private const val serialVersionUID = 8388140471332328602L
    }
}
