/*
 * Wraps one MediaDrm session and its MediaCrypto behind the DrmSession interface. generateRequest
 * parses the PSSH data, records its key ids and hands the platform key request to each listener as
 * a license-request message. update feeds the license response back, marks keys active, starts the
 * AVSynchronizer and, when creating an offline license, saves the key set. Platform key statuses
 * arrive through updateKeyStatuses, where an expired key triggers renewSession, which reopens the
 * session and MediaCrypto. restoreOfflineKeys is a second path to active keys, starting from a
 * persisted key set.
 */
package com.valsafen.android.internal.drm

import android.media.MediaCrypto
import android.media.MediaCryptoException
import android.media.MediaDrm
import android.media.MediaDrm.KeyStatus
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.drm.DrmParser.WIDEVINE_UUID
import com.valsafen.android.internal.drm.DrmParser.getKeyIds
import com.valsafen.android.internal.drm.DrmParser.parsePsshBox
import com.valsafen.android.internal.util.Result
import org.mp4parser.tools.UUIDConverter
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.bridge.DrmSession.EventsListener
import com.valsafen.mediacodec.event.DrmOfflineSessionEvent
import com.valsafen.mediacodec.event.EventDispatcher
import com.valsafen.mediacodec.playerext.AVSynchronizer
import java.nio.ByteBuffer
import java.util.UUID

class MediaDrmSession @Throws(MediaCryptoException::class) constructor(private val mediaDrm: MediaDrm,
                      private var sessionId: ByteArray,
                      private val sessionNumber: Int,
                      private val synchronizer: AVSynchronizer,
                      private val eventDispatcher: EventDispatcher
) : DrmSession {
    /**
     * Set once by setCreatingOfflineLicense and never cleared here. It selects offline keys in
     * generateRequest and enables the storage and error events in update.
     */
    private var creatingOfflineLicense = false
    private var keysActive = false
    private var licenseReleased = false
    /**
     * Created during construction, so a MediaCryptoException raised here escapes the constructor.
     * renewSession replaces it together with sessionId.
     */
    private var mediaCrypto = MediaCrypto(WIDEVINE_UUID, sessionId)
    /**
     * Key ids from the last parsed PSSH box or the last restored list; hasKeyId matches against
     * them.
     */
    private val keyIds: MutableList<UUID> = ArrayList()
    private val eventsListeners: MutableList<EventsListener> =
        ArrayList()
    /**
     * Maps a hex key id to its status text; queryKeyStatus returns a copy.
     */
    private val keyStatusMap = HashMap<String, String>()

    fun notifyKeysUpdated() {
        for (listener in eventsListeners) {
            listener.onKeysUpdated()
        }
    }

    /**
     * Returns false while keys are inactive or no ids are known. Otherwise it compares initData,
     * converted by UUIDConverter, against each stored id.
     */
    fun hasKeyId(initData: ByteArray?): Boolean {
        if (!keysActive || keyIds.isEmpty()) {
            return false
        }
        val keyIdUuid = UUIDConverter.convert(initData)
        for (kid in keyIds) {
            if (kid == keyIdUuid) {
                return true
            }
        }
        return false
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun updateKeyStatuses(keyStatuses: List<KeyStatus>) {
        if (!keysActive) {
            return
        }
        for (status in keyStatuses) {
            val kid = status.keyId.toHexString()
            val sts = statusToString(status.statusCode)
            if (sts != null) {
                if (status.statusCode == MediaDrm.KeyStatus.STATUS_EXPIRED) {
                    renewIfExpired()
                    return
                }
                keyStatusMap[kid] = sts
            }
        }
        notifyKeysUpdated()
    }

    override fun getId(): Int {
        return sessionNumber
    }

    /**
     * Try restoring persisted offline keys.
     *
     * @param keyIds the list of key ids to restore
     * @param offlineKeySetId the key set id of the persisted keys
     * @return whether the keys were restored.
     */
    fun restoreOfflineKeys(keyIds: List<UUID>,
                           offlineKeySetId: ByteArray): Boolean {
        // Any failure leaves keys inactive with no ids, so hasKeyId then returns false.
        return try {
            mediaDrm.restoreKeys(this.sessionId, offlineKeySetId)
            this.keyIds.clear()
            this.keyIds.addAll(keyIds)
            keysActive = true
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg = "Restore key success"
                android.util.Log.v(TAG, msg)
                LoggerImpl.dispatchLog(android.util.Log.VERBOSE, TAG, msg)
            }
            true
        } catch (ex: Exception) {
            keysActive = false
            this.keyIds.clear()
            false
        }
    }

    override fun addEventsListener(listener: EventsListener) {
        eventsListeners.add(listener)
    }

    /**
     * Listeners are cleared first, so close sends onClose to nobody.
     */
    fun closeAndClearListeners(): Result<Unit> {
        eventsListeners.clear()
        close()
        return Result.success(Unit)
    }

    fun getMediaCrypto(): MediaCrypto {
        return mediaCrypto
    }

    override fun close(): Result<Unit> {
        mediaDrm.closeSession(sessionId)
        mediaCrypto.release()
        for (listener in eventsListeners) {
            listener.onClose()
        }
        eventsListeners.clear()
        return Result.success(Unit)
    }

    fun getSessionId(): ByteArray {
        return sessionId
    }

    @Synchronized
    fun hasNoKeyIds(): Boolean {
        return keysActive && keyIds.isEmpty()
    }

    fun isLicenseReleased(): Boolean {
        return licenseReleased
    }

    fun isKeysActive(): Boolean {
        return keysActive
    }

    override fun generateRequest(type: Int, data: ByteArray): Result<Unit> {
        if (LoggerImpl.isTagEnabled(TAG)) {
            val msg = "Generate request: $type Data length: ${data.size}"
            android.util.Log.v(TAG, msg)
            LoggerImpl.dispatchLog(android.util.Log.VERBOSE, TAG, msg)
        }
        // Statuses are cleared before parsing, so they stay empty even when the request fails.
        keyStatusMap.clear()
        return try {
            val psshBox = parsePsshBox(data)
            keyIds.clear()
            val kids = getKeyIds(psshBox)
            keyIds.addAll(kids)
            if (LoggerImpl.isTagEnabled(TAG)) {
                for (kid in keyIds) {
                    val msg = "KeyId = $kid"
                    android.util.Log.v(TAG, msg)
                    LoggerImpl.dispatchLog(android.util.Log.VERBOSE, TAG, msg)
                }
            }
            // The key type is streaming unless setCreatingOfflineLicense has been called.
            val keyRequest = mediaDrm.getKeyRequest(sessionId,
                    data,
                    null,
                    if (!creatingOfflineLicense) MediaDrm.KEY_TYPE_STREAMING else MediaDrm.KEY_TYPE_OFFLINE,
                    null
            )
            val request = keyRequest.data
            for (listener in eventsListeners) {
                // Each listener gets its own ByteBuffer over the same array, so one listener
                // reading it does not move another listener's position.
                val requestBuffer = ByteBuffer.wrap(request)
                listener.onMessage(DRM_LICENSE_REQUEST, requestBuffer)
            }
            Result.success(Unit)
        } catch (ex: Exception) {
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg = "Get drm request exception: $ex"
                android.util.Log.e(TAG, msg)
                LoggerImpl.dispatchLog(android.util.Log.ERROR, TAG, msg)
            }
            // Only offline creation reports the failure as an event; streaming callers see just
            // the returned failure.
            if (creatingOfflineLicense) {
                eventDispatcher.dispatchEvent(
                    DrmOfflineSessionEvent(null, CachingTaskError(
                        ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, "Get drm request exception: ${ex.message}", ex))
                )
            }
            Result.failure(ex)
        }
    }

    fun renewIfExpired() {
        if (renewSession()) {
            notifyKeysUpdated()
        }
    }

    /**
     * Returns false only when keys are not active. keysActive is cleared first, under the lock, so
     * later expired reports skip renewal until keys are active again. Returns true even when
     * reopening failed, in which case the statuses hold an internal-error marker.
     */
    fun renewSession(): Boolean {
        synchronized(this@MediaDrmSession) {
            if (!keysActive) {
                return false
            }
            keysActive = false
            try {
                mediaDrm.closeSession(sessionId)
                mediaCrypto.release()
                // The new session and MediaCrypto replace the old ones, so getSessionId and
                // getMediaCrypto return them afterward. keyIds are kept.
                sessionId = mediaDrm.openSession()
                mediaCrypto = MediaCrypto(WIDEVINE_UUID, sessionId)
                keyStatusMap.clear()
                keyStatusMap[""] = "expired"
            } catch (ex: Exception) {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    val msg = "Renew session exception: $ex"
                    android.util.Log.e(TAG, msg)
                    LoggerImpl.dispatchLog(android.util.Log.ERROR, TAG, msg)
                }
                keyStatusMap.clear()
                keyStatusMap[""] = "internal-error"
            }
        }
        return true
    }

    fun markLicenseReleased() {
        licenseReleased = true
    }

    override fun queryKeyStatus(): Map<String, String> {
        return HashMap(keyStatusMap)
    }

    override fun remove(): Result<Unit> {
        keysActive = false
        keyIds.clear()
        // Removes keys from the current session id, which differs from the constructor's after a
        // renewal.
        mediaDrm.removeKeys(sessionId)
        return Result.success(Unit)
    }

    override fun removeEventsListener(listener: EventsListener) {
        eventsListeners.remove(listener)
    }

    override fun setCreatingOfflineLicense() {
        creatingOfflineLicense = true
    }

    @Synchronized override fun update(keys: ByteArray): Result<Unit> {
        return try {
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg = "Starting updates. Keys length: ${keys.size}"
                android.util.Log.v(TAG, msg)
                LoggerImpl.dispatchLog(android.util.Log.VERBOSE, TAG, msg)
            }
            // The key set id returned here is used below to persist offline keys. If this call
            // throws, keysActive stays unchanged.
            val keySetId = mediaDrm.provideKeyResponse(sessionId,
                    keys)
            // This local map is only logged; update does not change the keyStatusMap field.
            val keyStatusMap = mediaDrm.queryKeyStatus(sessionId)
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg = "DRM key response successful. Key map size: ${keyStatusMap.size} " +
                        "SessionId: ${sessionId.contentToString()} Status: $keyStatusMap"
                android.util.Log.v(TAG, msg)
                LoggerImpl.dispatchLog(android.util.Log.VERBOSE, TAG, msg)
            }
            // From here on, hasKeyId, updateKeyStatuses and renewSession act on this session.
            keysActive = true
            synchronizer.drmStart()
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg = "Finishing session updates OK. Session id = ${keySetId.contentToString()} Offline: $creatingOfflineLicense"
                android.util.Log.v(TAG, msg)
                LoggerImpl.dispatchLog(android.util.Log.VERBOSE, TAG, msg)
            }
            // Offline keys are saved only with a non-empty key set id. A missing storage instance
            // is reported as an error event, yet the call still returns success.
            if (creatingOfflineLicense && keySetId != null && keySetId.isNotEmpty()) {
                val storage = DrmOfflineSessionStorage.getInstance()
                if (storage != null) {
                    storage.saveSessions(keyIds, keySetId, mediaDrm)
                    eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(keyIds, null))
                } else {
                    eventDispatcher.dispatchEvent(
                        DrmOfflineSessionEvent(null, CachingTaskError(
                            ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, "No license storage"))
                    )
                }
            }

            Result.success(Unit)
        } catch (ex: Exception) {
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg = "Exception on drm key response providing: $ex"
                android.util.Log.e(TAG, msg)
                LoggerImpl.dispatchLog(android.util.Log.ERROR, TAG, msg)
            }
            if (creatingOfflineLicense) {
                eventDispatcher.dispatchEvent(
                    DrmOfflineSessionEvent(null, CachingTaskError(
                        ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, "Exception on drm key response providing: ${ex.message}", ex))
                )
            }
            Result.failure(ex)
        }
    }

    /**
     * TAG gates and labels every log line. DRM_LICENSE_REQUEST is the message type given to
     * listeners with each key request.
     */
    companion object {
        private const val TAG = "DefaultDrmSession"
        private const val DRM_LICENSE_REQUEST = "license-request"
    }
}
