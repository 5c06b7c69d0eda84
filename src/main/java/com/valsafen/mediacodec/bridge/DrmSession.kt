package com.valsafen.mediacodec.bridge

import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer

/**
 * A DRM session of the media pipeline, as the core drives it: it makes licence requests, takes
 * licences and reports messages, key updates and its end to its listeners.
 */
interface DrmSession {
    interface EventsListener {
        fun onMessage(type: String, message: ByteBuffer)

        fun onKeysUpdated()

        fun onClose()
    }

    fun getId(): Int

    fun addEventsListener(listener: EventsListener)

    fun removeEventsListener(listener: EventsListener)

    fun generateRequest(type: Int, data: ByteArray): Result<Unit>

    fun update(keys: ByteArray): Result<Unit>

    fun queryKeyStatus(): Map<String, String>

    fun setCreatingOfflineLicense()

    fun remove(): Result<Unit>

    fun close(): Result<Unit>
}
