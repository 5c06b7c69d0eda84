package com.valsafen.android.internal.hesp3;

public final class ManifestConstants {
    /**
     * One second, stored as a Duration's underlying long value.
     */
    static final long MANIFEST_REFRESH_INTERVAL = kotlin.time.a_2.s(1, L9.b_2.SECONDS);
}
