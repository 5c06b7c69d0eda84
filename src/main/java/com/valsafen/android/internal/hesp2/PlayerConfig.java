/*
 * Static playback configuration: mostly compile-time constants and a few getters, plus heap- and
 * audio-derived limits computed once at class initialization, and MIME type checks.
 * getMaxSkipFrames and getAudioBufferCount return the literal 10 rather than MAX_SKIP_FRAMES and
 * AUDIO_BUFFER_COUNT, so changing either constant leaves its getter unchanged.
 */
package com.valsafen.android.internal.hesp2;

import android.media.AudioTrack;

public class PlayerConfig {

    public static int getMinApiLevel() {
        return 9;
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Returns DEFAULT_BUFFER_SIZE.
     */
    public static long getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    public static long getBufferBudgetBytes() {
        // The value is fixed at class initialization. With a 512 MiB heap limit, MAX_HEAP_BYTES is
        // 268435456, and this budget is 268435456 / 20 = 13421772 after integer truncation.
        return BUFFER_BUDGET_BYTES;
    }

    public static int getMaxSkipFrames() {
        return 10;
    }

    public static long getMaxHeapBytes() {
        return MAX_HEAP_BYTES;
    }

    public static int getAudioBufferCount() {
        return 10;
    }

    public static final long DEFAULT_BUFFER_SIZE = 3276800L;

    public static final boolean ENABLE_EXPERIMENTAL_FEATURE = false;

    public static final boolean ENABLE_AUDIO_SYNC = true;

    public static final boolean ENABLE_VIDEO_SYNC = false;

    public static final boolean ENABLE_SEEK_CHECK = false;

    public static final boolean ENABLE_BUFFER_CHECK = true;

    public static final long MIN_SYNC_DELTA_US = 100000L;

    public static final long MAX_BUFFER_DURATION_US = 30000000L;

    public static final long DEFAULT_MAX_DURATION_US = 30000000L;

    public static final int MIN_CHANNEL_COUNT = 2;

    public static final int DEFAULT_BUFFER_MULTIPLIER = 4;

    public static final int MAX_BUFFER_MULTIPLIER = 8;

    public static final long SYNC_THRESHOLD_US = 80000L;

    public static final int MAX_RETRY_COUNT = 15;

    public static final double DEFAULT_PLAYBACK_RATE = 1.0d;

    public static final double RATE_EPSILON = 0.001d;

    public static final double MAX_RATE_FACTOR = 1.5d;

    public static final int MAX_QUEUE_SIZE = 100;

    public static final long MIN_TIMESTAMP = 0L;

    public static final long START_TIMESTAMP = 0L;

    public static final double SMOOTHING_FACTOR = 0.1d;

    public static final double ADJUST_STEP = 0.1d;

    public static final double MAX_SPEED_FACTOR = 2.0d;

    public static final int MAX_SKIP_FRAMES = 10;

    public static final int VIDEO_BUFFER_COUNT = 9;

    public static final int AUDIO_BUFFER_COUNT = 10;

    public static final int MIN_FRAME_COUNT = 5;

    public static final int MAX_FRAME_COUNT = 5;

    public static final long MIN_DELAY_MS = 100L;

    // Maximum volume reported by AudioTrack on this device.
    public static final double MAX_VOLUME = AudioTrack.getMaxVolume();

    // Half of the VM's maximum heap size.
    public static final long MAX_HEAP_BYTES = Runtime.getRuntime().maxMemory() / 2;

    // One twentieth of MAX_HEAP_BYTES.
    public static final long BUFFER_BUDGET_BYTES = MAX_HEAP_BYTES / 20;

    public static int bufferedCount = 0;

    public static int droppedCount = 0;

    public static boolean started = false;

    public static boolean isVideoMime(final String name) {
        // Uses contains rather than a prefix test, so "video/avc" matches and a null name gives
        // false; isAudioMime checks "audio/" the same way.
        return name != null && name.contains("video/");
    }
    public static boolean isAudioMime(final String name) {
        return name != null && name.contains("audio/");
    }
}
