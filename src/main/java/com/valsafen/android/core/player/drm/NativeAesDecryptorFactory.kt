/*
 * Builds a NativeAesDecryptor and turns any failure during cipher setup into a failed Result
 * instead of an exception.
 */
package com.valsafen.android.core.player.drm

import android.util.Log
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer

/** Creates AES128 decryptors. */
class NativeAesDecryptorFactory {
  companion object {
    @JvmStatic
    fun create(key: ByteBuffer, iv: ByteBuffer): Result<NativeAesDecryptor> {
      // Setup fails, for example, on a key length AES rejects, an IV that is not 16 bytes, or a
      // buffer without an accessible backing array; the cause is kept in the returned failure.
      try {
        return Result.success(NativeAesDecryptor(key, iv))
      } catch (e: Exception) {
        if (LoggerImpl.isTagEnabled("NativeAesFactory")) {
          val message = e.message.toString()
          Log.e("NativeAesFactory", message, e)
          LoggerImpl.dispatchLog(Log.ERROR, "NativeAesFactory", message)
        }
        return Result.failure(Exception("Error during initialization of the AES128 decryptor.", e))
      }
    }
  }
}
