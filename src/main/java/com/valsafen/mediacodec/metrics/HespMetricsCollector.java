/*
 * Holds one process-wide set of pipeline counters behind getCollector. Every update and read is
 * synchronized on that instance, so getMediaMetrics returns a consistent snapshot of all seven
 * values. The values accumulate until resetMetrics zeroes them.
 */
package com.valsafen.mediacodec.metrics;

/**
 * Collects the counters of the media pipeline for the whole process: time spent reading
 * segments, the latest audio and video latency, quality changes and buffer removals.
 */
public final class HespMetricsCollector {
    private static final HespMetricsCollector collector = new HespMetricsCollector();

    /**
     * This is a running sum: reads of 12 and 30 ms give 42.
     */
    private long readTimeMs;
    /**
     * Both latencies keep only the last value reported, unlike the sums and counts.
     */
    private long audioLatency;
    private long videoLatency;
    private int qualityChangesAudio;
    private int qualityChangesVideo;
    private int removeDataAudioCalls;
    private int removeDataVideoCalls;

    /**
     * The private constructor makes the static instance the only collector.
     */
    private HespMetricsCollector() {
    }

    public static HespMetricsCollector getCollector() {
        return collector;
    }

    public synchronized void updateReadTimeMs(long readTimeMs) {
        this.readTimeMs += readTimeMs;
    }

    public synchronized void updateAudioLatency(long latency) {
        this.audioLatency = latency;
    }

    public synchronized void updateVideoLatency(long latency) {
        this.videoLatency = latency;
    }

    public synchronized void increaseQualityChangeAudio() {
        qualityChangesAudio++;
    }

    public synchronized void increaseQualityChangeVideo() {
        qualityChangesVideo++;
    }

    public synchronized void increaseRemoveDataAudioCalls() {
        removeDataAudioCalls++;
    }

    public synchronized void increaseRemoveDataVideoCalls() {
        removeDataVideoCalls++;
    }

    public synchronized MediaMetrics getMediaMetrics() {
        // The current values are copied into a new MediaMetrics, so later updates leave a snapshot
        // already returned unchanged.
        return new MediaMetrics(readTimeMs, audioLatency, videoLatency, qualityChangesAudio, qualityChangesVideo,
                removeDataAudioCalls, removeDataVideoCalls);
    }

    /**
     * All fields are cleared under the same lock, so a concurrent read sees either all the old
     * values or all zeros.
     */
    public synchronized void resetMetrics() {
        readTimeMs = 0;
        audioLatency = 0;
        videoLatency = 0;
        qualityChangesAudio = 0;
        qualityChangesVideo = 0;
        removeDataAudioCalls = 0;
        removeDataVideoCalls = 0;
    }
}
