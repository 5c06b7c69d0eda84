/*
 * Extracts content key IDs from PSSH init data. `getKeyIds` takes the key IDs a PSSH atom lists
 * itself. When an atom lists none, `keyIds` decodes Widevine scheme data and turns each 16-byte ID
 * into a UUID.
 */
package com.valsafen.android.internal.drm4

import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.extractor.mp4.PsshAtomUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Only Widevine payloads are decoded; other schemes yield no key IDs.
 */
fun keyIdsFromPssh(atom: PsshAtomUtil.PsshAtom): List<UUID> = when (atom.uuid) {
  C.WIDEVINE_UUID -> {
    val header = WidevinePsshHeader.decodeFromByteArray(atom.schemeData)
    header.keyIds.map { it.toUuid() }
  }
  else -> emptyList()
}

/**
 * Reads two big-endian longs, so only the first 16 bytes are used. A shorter array throws
 * `BufferUnderflowException`.
 */
fun ByteArray.toUuid(): UUID {
  val bb = ByteBuffer.wrap(this)
  bb.order(ByteOrder.BIG_ENDIAN)
  return UUID(bb.long, bb.long)
}

internal fun DrmInitData.getKeyIds(scheme: UUID): List<UUID> {
  val result = mutableListOf<UUID>()
  for (k in 0 until schemeDataCount) {
    val schemeData = get(k)
    // Entries for other schemes, entries without data, and data that does not parse as a PSSH atom
    // are skipped. IDs from every matching entry are appended in order, and duplicates are kept.
    if (schemeData.uuid == scheme && schemeData.data != null) {
      val atom = PsshAtomUtil.parsePsshAtom(schemeData.data!!)
      if (atom != null) {
        val keyIds = atom.keyIds
        if (keyIds != null) {
          result.addAll(keyIds)
        } else {
          result.addAll(keyIdsFromPssh(atom))
        }
      }
    }
  }
  return result.toList()
}

// True if any Widevine scheme data carries a non-null payload.
fun DrmInitData.hasNonNullWidevineSchemaData(): Boolean {
  for (k in 0 until schemeDataCount) {
    val schemeData = get(k)
    if (schemeData.matches(C.WIDEVINE_UUID) && schemeData.hasData()) {
      return true
    }
  }
  return false
}
