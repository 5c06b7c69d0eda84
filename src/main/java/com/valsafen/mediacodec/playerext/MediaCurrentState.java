package com.valsafen.mediacodec.playerext;

/**
 * State the synchronizer reports about playback.
 */
public final class MediaCurrentState {
    private MediaCurrentState() {
    }

    /**
     * A stretch of media time that was played, in microseconds.
     */
    public static final class PlayedRange {
        public final long start;
        public final long end;

        public PlayedRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
