/*
 * Holds the one-second manifest refresh interval, encoded as a Kotlin Duration long.
 */
package com.valsafen.android.internal.hesp3;

public final class ManifestConstants {
    static final long MANIFEST_REFRESH_INTERVAL = kotlin.time.DurationKt.toDuration(1, kotlin.time.DurationUnit.SECONDS);
}
