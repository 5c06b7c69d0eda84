/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters, with each byte padded to two digits. A missing MD5 provider is rethrown as an
 * unchecked exception.
 */
package com.valsafen.android.internal.flow

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {
    fun md5(key: String): String {
        val digester = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
        val bytes = key.toByteArray(Charsets.UTF_8)

        val md5bytes: ByteArray = digester.digest(bytes)
        val sb = StringBuilder(2 * md5bytes.size)
        for (b: Byte in md5bytes) {
            val bi: Int = b.toInt() and 0xFF
            val hex = Integer.toHexString(bi)
            if (hex.length < 2) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString()
    }
}
