/*
 * Holds one immutable set of pipeline counters: read time in milliseconds, audio and video
 * latency, and per-track counts of quality changes and of remove-data calls, all set once by the
 * constructor.
 */
package com.valsafen.mediacodec.metrics;

/**
 * A snapshot of the media pipeline's counters since the last reset.
 */
public final class MediaMetrics {
    public final long readTimeMs;
    public final long audioLatency;
    public final long videoLatency;
    public final int qualityChangesAudio;
    public final int qualityChangesVideo;
    public final int removeDataAudioCalls;
    public final int removeDataVideoCalls;

    /**
     * Copies each argument into the field of the same name without checks, so negative or zero
     * values are kept as given.
     */
    public MediaMetrics(long readTimeMs, long audioLatency, long videoLatency, int qualityChangesAudio,
                        int qualityChangesVideo, int removeDataAudioCalls, int removeDataVideoCalls) {
        this.readTimeMs = readTimeMs;
        this.audioLatency = audioLatency;
        this.videoLatency = videoLatency;
        this.qualityChangesAudio = qualityChangesAudio;
        this.qualityChangesVideo = qualityChangesVideo;
        this.removeDataAudioCalls = removeDataAudioCalls;
        this.removeDataVideoCalls = removeDataVideoCalls;
    }
}
