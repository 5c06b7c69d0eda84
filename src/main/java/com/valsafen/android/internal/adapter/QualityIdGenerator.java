/*
 * Hands out increasing quality ids from one static counter shared by every caller.
 */
package com.valsafen.android.internal.adapter;

public final class QualityIdGenerator {

    private static int nextQualityId = 0;

    public static final int nextQualityId() {
        // Pre-increment, so the first call returns 1 and 0 is not issued before the int wraps.
        return ++nextQualityId;
    }
}
