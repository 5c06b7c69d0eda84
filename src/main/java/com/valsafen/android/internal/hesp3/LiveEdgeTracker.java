package com.valsafen.android.internal.hesp3;

import android.os.SystemClock;

import kotlin.time.Duration;

public final class LiveEdgeTracker {
    private Duration emsgBasedServerLivePointAudioOffset;
    private Duration emsgBasedServerLivePointVideoOffset;
    private Duration manifestBasedServerLivePointOffset;

    /**
     * The server current live time in a best attempt to extract it from the emsg timestamps
     * or the manifest.
     *
     * @return The estimated server time, or {@code null} when no reference has been set.
     */
    public final Duration estimatedServerCurrentTime_FghU774() {
        // emsg-based offsets take precedence over the manifest-based one
        Duration emsgBasedServerLivePointOffset = (Duration) kotlin.collections.CollectionsKt.firstOrNull(kotlin.collections.CollectionsKt.listOfNotNull(new Duration[]{emsgBasedServerLivePointVideoOffset, emsgBasedServerLivePointAudioOffset}));
        // Null is returned only when no emsg reference and no manifest reference has been stored.
        long serverLivePointOffset;
        if (emsgBasedServerLivePointOffset != null) {
            serverLivePointOffset = emsgBasedServerLivePointOffset.U();
        } else if (manifestBasedServerLivePointOffset != null) {
            serverLivePointOffset = manifestBasedServerLivePointOffset.U();
        } else {
            return null;
        }

        // elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock
        // changes do not shift the estimate.
        long clientElapsedTimeMillis = SystemClock.elapsedRealtime();

        // The client clock is shifted by the stored server offset, so the result advances with
        // local elapsed time.
        return Duration.g(Duration.L(kotlin.time.DurationKt.toDuration(clientElapsedTimeMillis, kotlin.time.DurationUnit.MILLISECONDS), serverLivePointOffset));
    }

    /**
     * The manifest offset is kept, so estimates fall back to it after a reset.
     */
    public final void reset() {
        emsgBasedServerLivePointAudioOffset = null;
        emsgBasedServerLivePointVideoOffset = null;
    }

    /**
     * Stores the offset between the server media time and the local time of an audio emsg reference.
     */
    public final void setLocalAbsoluteTimeAndServerMediaTimeEmsgAudioReference_QTBD994(long localAbsoluteTime, long serverMediaTime) {
        // Each call overwrites the previous audio reference; only the latest pair counts.
        emsgBasedServerLivePointAudioOffset = Duration.g(Duration.K(serverMediaTime, localAbsoluteTime));
    }

    /**
     * Stores the offset between the server media time and the local time of a video emsg reference.
     */
    public final void setLocalAbsoluteTimeAndServerMediaTimeEmsgVideoReference_QTBD994(long localAbsoluteTime, long serverMediaTime) {
        emsgBasedServerLivePointVideoOffset = Duration.g(Duration.K(serverMediaTime, localAbsoluteTime));
    }

    /**
     * Stores the offset between the server media time and the local time of a manifest reference.
     */
    public final void setLocalAbsoluteTimeAndServerMediaTimeManifestReference_QTBD994(long localAbsoluteTime, long serverMediaTime) {
        manifestBasedServerLivePointOffset = Duration.g(Duration.K(serverMediaTime, localAbsoluteTime));
    }
}
