/*
 * Decrypts AES-CBC data with PKCS5 padding through one javax.crypto Cipher, set up once in decrypt
 * mode from the given key and IV. Callers feed chunks through update, which returns whatever
 * plaintext the cipher can release, and end with one doFinal that flushes the held-back bytes and
 * strips the padding; the no-argument doFinal only flushes. Buffers are read through their backing
 * arrays from arrayOffset up to limit, so position is ignored and a buffer without an accessible
 * array cannot be used.
 */
package com.valsafen.android.core.player.drm

import android.util.Log
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES128 decryption. */
class NativeAesDecryptor(
    key: ByteBuffer,
    iv: ByteBuffer
) {
  private val cipher =
      Cipher.getInstance("AES/CBC/PKCS5Padding")
          .apply {
            val ivSpec = IvParameterSpec(iv.array(), iv.arrayOffset(), iv.limit())
            val keySpec = SecretKeySpec(key.array(), key.arrayOffset(), key.limit(), "AES")
            init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
          }

  /** Finishes the decryption of the data still buffered in the cipher. */
  fun doFinal(): Result<ByteBuffer> {
    // Bad padding, or a total ciphertext length that is not a multiple of 16 bytes, throws here;
    // the error is logged only when the tag is enabled and is returned as a failed Result rather
    // than thrown.
    return try {
      Result.success(ByteBuffer.wrap(cipher.doFinal()))
    } catch (e: Exception) {
      if (LoggerImpl.isTagEnabled("NativeAesDecryptor")) {
        val message = e.message.toString()
        Log.e("NativeAesDecryptor", message, e)
        LoggerImpl.dispatchLog(Log.ERROR, "NativeAesDecryptor", message)
      }
      Result.failure(Exception("Error during AES128 decrypt.", e))
    }
  }

  /** Decrypts the given data and finishes the decryption. */
  fun doFinal(data: ByteBuffer): Result<ByteBuffer> {
    return try {
      val encrypted =
          cipher.doFinal(
              /* input = */ data.array(), /* inputOffset = */ data.arrayOffset(), /* inputLen = */
              data.limit())
      Result.success(ByteBuffer.wrap(encrypted))
    } catch (e: Exception) {
      if (LoggerImpl.isTagEnabled("NativeAesDecryptor")) {
        val message = e.message.toString()
        Log.e("NativeAesDecryptor", message, e)
        LoggerImpl.dispatchLog(Log.ERROR, "NativeAesDecryptor", message)
      }
      Result.failure(Exception("Error during AES128 decrypt.", e))
    }
  }

  /** Decrypts the next chunk of data. */
  fun update(data: ByteBuffer): ByteBuffer {
    // Exceptions are not caught here. Because the last block is held back for padding, 32 bytes of
    // ciphertext may yield only 16 bytes now; a null from the cipher becomes an empty buffer.
    return ByteBuffer.wrap(
        cipher.update(
            /* input = */ data.array(), /* inputOffset = */ data.arrayOffset(), /* inputLen = */
            data.limit()) ?: ByteArray(0))
  }
}
