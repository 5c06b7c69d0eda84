package com.valsafen.android.internal.hesp3

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LiveEdgeTracker {
    private var emsgBasedServerLivePointAudioOffset: Duration? = null
    private var emsgBasedServerLivePointVideoOffset: Duration? = null
    private var manifestBasedServerLivePointOffset: Duration? = null

    /**
     * The server current live time in a best attempt to extract it from the emsg timestamps
     * or the manifest.
     *
     * @return The estimated server time, or `null` when no reference has been set.
     */
    fun estimatedServerCurrentTime(): Duration? {
        // emsg-based offsets take precedence over the manifest-based one
        val emsgBasedServerLivePointOffset = listOfNotNull(emsgBasedServerLivePointVideoOffset, emsgBasedServerLivePointAudioOffset).firstOrNull()
        // Null is returned only when no emsg reference and no manifest reference has been stored.
        val serverLivePointOffset = emsgBasedServerLivePointOffset ?: manifestBasedServerLivePointOffset ?: return null

        // elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock
        // changes do not shift the estimate.
        val clientElapsedTimeMillis = SystemClock.elapsedRealtime()

        // The client clock is shifted by the stored server offset, so the result advances with
        // local elapsed time.
        return clientElapsedTimeMillis.toDuration(DurationUnit.MILLISECONDS) + serverLivePointOffset
    }

    /**
     * The manifest offset is kept, so estimates fall back to it after a reset.
     */
    fun reset() {
        emsgBasedServerLivePointAudioOffset = null
        emsgBasedServerLivePointVideoOffset = null
    }

    /**
     * Stores the offset between the server media time and the local time of an audio emsg reference.
     */
    fun setLocalAbsoluteTimeAndServerMediaTimeEmsgAudioReference(localAbsoluteTime: Duration, serverMediaTime: Duration) {
        // Each call overwrites the previous audio reference; only the latest pair counts.
        emsgBasedServerLivePointAudioOffset = serverMediaTime - localAbsoluteTime
    }

    /**
     * Stores the offset between the server media time and the local time of a video emsg reference.
     */
    fun setLocalAbsoluteTimeAndServerMediaTimeEmsgVideoReference(localAbsoluteTime: Duration, serverMediaTime: Duration) {
        emsgBasedServerLivePointVideoOffset = serverMediaTime - localAbsoluteTime
    }

    /**
     * Stores the offset between the server media time and the local time of a manifest reference.
     */
    fun setLocalAbsoluteTimeAndServerMediaTimeManifestReference(localAbsoluteTime: Duration, serverMediaTime: Duration) {
        manifestBasedServerLivePointOffset = serverMediaTime - localAbsoluteTime
    }
}
