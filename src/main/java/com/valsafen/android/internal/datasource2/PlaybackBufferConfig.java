package com.valsafen.android.internal.datasource2;

/**
 * Constant holder for playback buffering; values are in milliseconds.
 */
public final class PlaybackBufferConfig {

    /**
     * Amount of media, in milliseconds, to buffer before playback.
     */
    public static final int BUFFER_BEFORE_PLAYBACK_MS = 300;

}
