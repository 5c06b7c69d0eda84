package com.valsafen.android.internal.hesp3;

public final class AbrConstants {
    /**
     * Two seconds, stored as a Duration's underlying long value.
     */
    static final long ABR_INTERVAL = kotlin.time.DurationKt.toDuration(2, kotlin.time.DurationUnit.SECONDS);

    private static final String EMBEDDED_CC_GROUP_PREFIX = "CC";
    private static final String AUDIO_TRACK_GROUP_PREFIX = "AUD";
    private static final String VIDEO_TRACK_GROUP_PREFIX = "VID";
}
