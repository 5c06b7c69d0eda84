/*
 * Holds a time code as hours, minutes, seconds and frames. It can be read from a buffer in either
 * of two layouts and is written in the 16-byte, four-int layout that decode reads back.
 */
package com.valsafen.android.internal.metadata2

import java.nio.ByteBuffer

data class TimeCode(
    val hours: Int,
    val minutes: Int,
    val seconds: Int,
    val frames: Int
) {
    companion object {
        fun decode(byteArray: ByteBuffer): TimeCode {
            val hours = byteArray.int
            val minutes = byteArray.int
            val seconds = byteArray.int
            val frames = byteArray.int
            return TimeCode(hours, minutes, seconds, frames)
        }

        /**
         * This eight-byte layout stores hours as an int, minutes and seconds as one byte each, and
         * frames as a short. Bytes are signed, so a stored 200 comes back as -56.
         */
        fun decodeEmsg(byteBuffer: ByteBuffer): TimeCode {
            val hours = byteBuffer.int
            val minutes = byteBuffer.get()
            val seconds = byteBuffer.get()
            val frames = byteBuffer.short
            return TimeCode(hours, minutes.toInt(), seconds.toInt(), frames.toInt())
        }
    }

    fun encode() : ByteArray {
        val buf = ByteBuffer.allocate(16)
        buf.putInt(hours)
        buf.putInt(minutes)
        buf.putInt(seconds)
        buf.putInt(frames)
        return buf.array()
    }
}
