package com.valsafen.android.internal.bandwidth;

import java.util.Comparator;


/**
 * Comparator class used for sorting samples based on their bitrate.
 */
public final class BitRateComparator<T> implements Comparator {

    @Override
    public final int compare(Object object_1, Object object_2) {
        // Orders samples by ascending bitrate for the weighted median in BandwidthEstimator.
        return Long.compare(((BitrateSample) object_1).getBitRate(), ((BitrateSample) object_2).getBitRate());
    }
}
