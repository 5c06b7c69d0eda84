package com.valsafen.mediacodec.bridge

/**
 * The DRM side of the media pipeline: it opens the DRM sessions the core asks for.
 */
interface DrmController {
    fun createSession(): DrmSession?

    fun release()
}
