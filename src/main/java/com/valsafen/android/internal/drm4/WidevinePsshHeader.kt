/*
 * Parses the key ID list, protobuf field 2, out of Widevine PSSH data and normalizes each ID to 16
 * raw bytes. IDs of any other length are dropped.
 */
package com.valsafen.android.internal.drm4

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class WidevinePsshHeader(
  @ProtoNumber(2) val keyIds: List<ByteArray>
) {
  companion object {

    @OptIn(ExperimentalStdlibApi::class)
    fun normalizeKeyId(bytes: ByteArray): ByteArray? =
      when (bytes.size) {
        // A 16-byte ID is already raw and is returned unchanged.
        16 -> {
          bytes
        }
        32 -> {
          // Interpret as ASCII encoded HEX string
          bytes.decodeToString().hexToByteArray()
        }
        else -> null
      }

    fun decodeFromByteArray(bytes: ByteArray): WidevinePsshHeader {
      val original = ProtoBuf.decodeFromByteArray<WidevinePsshHeader>(bytes)
      val normalizedKeyIds = original.keyIds.mapNotNull { normalizeKeyId(it) }
      return original.copy(keyIds = normalizedKeyIds)
    }

  }
}
