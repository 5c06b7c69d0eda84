package com.valsafen.mediacodec.bridge

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaDrm
import android.util.Base64
import com.valsafen.android.internal.drm.DrmParser
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.UUID

/**
 * A singleton class used for storing DRM session data related to offline tasks.
 * Must be instantiated via [createInstance] before trying to use [getInstance],
 * so SharedPreferences are ensured to be properly defined.
 */
class DrmOfflineSessionStorage private constructor(context: Context) {

  private val sharedPreferences: SharedPreferences

  init {
    sharedPreferences =
      context.getSharedPreferences(THEO_DRM_OFFLINE_STORAGE, Context.MODE_PRIVATE)
  }

  /**
   * Decodes a stored key ID in its UUID representation.
   * @param key The key ID (UUID) in its string representation.
   */
  private fun decodeKey(key: String): UUID {
    return UUID.fromString(key)
  }

  /**
   * Decodes a stored keySetId in its byte array form.
   * @param id The keySetId the in form Base64 encoded string.
   */
  private fun decodeKeySetId(id: String): ByteArray {
    return Base64.decode(id, Base64.NO_WRAP)
  }

  /**
   * Gets the string representation of a key ID (UUID).
   */
  private fun encodeKey(key: UUID): String {
    return key.toString()
  }

  /**
   * Encodes a keySetId to string.
   * @param id The keySetId to be encoded.
   */
  private fun encodeKeySetId(id: ByteArray): String {
    // NO_WRAP keeps the value on one line, matching decodeKeySetId.
    return Base64.encodeToString(id, Base64.NO_WRAP)
  }

  /**
   * Gets a MediaDrm instance.
   * @return MediaDrm or null if the creation failed.
   */
  private fun getMediaDrm(): MediaDrm? {
    return try {
      MediaDrm(DrmParser.WIDEVINE_UUID)
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Removes the offline license data for the keyId from the MediaDrm instance.
   * @param key The keyId whose offline license data should be removed.
   * @param mediaDrm The MediaDrm instance from which the offline license data should be removed.
   */
  private fun removeSessionData(key: UUID, mediaDrm: MediaDrm?) {
    if (mediaDrm == null) {
      // We might have failed to create MediaDrm, just remove from local prefs.
      return
    }

    val keySetId = getOfflineKeySetId(key)
    if (keySetId != null) {
      mediaDrm.removeOfflineLicense(keySetId)
    }
  }

  companion object {
    /** The singleton instance of this class. Note that it might be null. */
    private var instance: DrmOfflineSessionStorage? = null

    /**
     * Used to create the singleton instance of this class.
     * @param context The context, used to initialized the SharedPreferences storage.
     */
    @JvmStatic
    fun createInstance(context: Context?) {
      // Only the first call with a non-null context takes effect; later calls are ignored.
      if (context != null && instance == null) {
        instance = DrmOfflineSessionStorage(context)
      }
    }

    /** Returns the singleton instance of this class. Note, that it might be null. */
    @JvmStatic
    fun getInstance(): DrmOfflineSessionStorage? {
      return instance
    }
  }

  fun getOfflineKeySetId(key: UUID): ByteArray? {
    // A missing entry and an empty stored string both yield null.
    val keySetId = sharedPreferences.getString(encodeKey(key), "")!!
    if (keySetId.isEmpty()) {
      return null
    }

    return decodeKeySetId(keySetId)
  }

  fun getTaskDrmData(taskId: String) : Set<UUID> {
    // A task with no entry yields an empty set.
    return sharedPreferences.getStringSet(taskId, emptySet())!!.mapTo(LinkedHashSet()) { key -> decodeKey(key!!) }
  }

  fun hasDrmInfo(taskId: String): Boolean {
    // This is true for any stored set, even an empty one.
    return sharedPreferences.contains(taskId)
  }

  fun removeTaskDrmData(taskId: String) {
    if (!hasDrmInfo(taskId)) {
      return
    }

    // This may be null, and then only the preference entries are removed. It is released once,
    // after all keys.
    val mediaDrm = getMediaDrm()
    val keyIds = sharedPreferences.getStringSet(taskId, HashSet())
    val editor = sharedPreferences.edit()
    // Each stored key ID also names its own keySetId entry, so both the license and that entry are
    // dropped. Reads in removeSessionData still see the old values because the editor applies only
    // after the loop.
    for (keyId in keyIds!!) {
      removeSessionData(decodeKey(keyId!!), mediaDrm)
      editor.remove(keyId)
    }

    editor.remove(taskId)
    editor.apply()
    mediaDrm?.release()
  }

  fun saveSessions(keyIds: List<UUID>, keySetId: ByteArray, mediaDrm: MediaDrm?) {
    val editor = sharedPreferences.edit()
    for (keyId in keyIds) {
      // Any earlier offline license for this key ID is removed before its keySetId entry is
      // overwritten; with a null mediaDrm only the entry is replaced.
      removeSessionData(keyId, mediaDrm)
      editor.putString(encodeKey(keyId), encodeKeySetId(keySetId))
    }
    editor.apply()
  }

  fun saveTaskDrmData(taskId: String, keyIds: List<UUID>) {
    val set = mutableSetOf<String>()
    for (keyId in keyIds) {
      set.add(encodeKey(keyId))
    }

    val editor = sharedPreferences.edit()
    editor.putStringSet(taskId, set)
    editor.apply()
  }
}

private const val THEO_DRM_OFFLINE_STORAGE = "theo_drm_offline_storage"
