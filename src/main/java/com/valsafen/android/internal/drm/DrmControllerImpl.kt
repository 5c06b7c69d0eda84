/*
 * Hands out DRM sessions from one shared MediaDrm and remembers each one so release can close
 * them; both methods are synchronized.
 */
package com.valsafen.android.internal.drm

import android.media.MediaCryptoException
import android.media.MediaDrm
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import android.media.UnsupportedSchemeException
import com.valsafen.mediacodec.bridge.DrmController
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.event.DrmRequestEventHelper
import com.valsafen.mediacodec.event.EventDispatcher
import com.valsafen.mediacodec.playerext.AVSynchronizer

/**
 * Opens Widevine sessions on the device's MediaDrm for the media pipeline and closes them all on
 * release. The device's MediaDrm is opened with the first session.
 */
class DrmControllerImpl(
    private val synchronizer: AVSynchronizer,
    private val eventDispatcher: EventDispatcher
) : DrmController, DrmRequestEventHelper {
    private var mediaDrm: MediaDrm? = null
    private val sessions = mutableListOf<MediaDrmSession>()

    @Synchronized
    override fun createSession(): DrmSession? {
        return try {
            // The MediaDrm is kept once set, even if openSession then fails, so later calls reuse
            // it.
            val drm = mediaDrm ?: MediaDrm(DrmParser.WIDEVINE_UUID).also { mediaDrm = it }
            // The index is the list size, so sessions are numbered 0, 1, 2 and start again at 0
            // after release.
            MediaDrmSession(drm, drm.openSession(), sessions.size, synchronizer, eventDispatcher).also { sessions += it }
        } catch (e: UnsupportedSchemeException) {
            null
        } catch (e: NotProvisionedException) {
            null
        } catch (e: ResourceBusyException) {
            null
        } catch (e: MediaCryptoException) {
            null
        }
    }

    @Synchronized
    override fun release() {
        // Sessions close before the MediaDrm they came from, and clearing the field makes the next
        // createSession open a new one.
        sessions.forEach { it.close() }
        sessions.clear()
        mediaDrm?.close()
        mediaDrm = null
    }
}
