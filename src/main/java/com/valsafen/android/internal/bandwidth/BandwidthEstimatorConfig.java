package com.valsafen.android.internal.bandwidth;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * The configuration of the bandwidth estimator.
 */
public final class BandwidthEstimatorConfig {

    /**
     * Session storage property that stores the bandwidth estimate.
     */
    private static final String sessionStorageProperty = "valsafen-stored-network-info-v2";

    /**
     * Duration that a stored bandwidth estimate is valid.
     */
    static final long bandwidthValidityDuration = DurationKt.toDuration(1, DurationUnit.HOURS);

    /**
     * The minimal time between writing the bitrate estimate to the session storage.
     */
    static final long writeThrottleInterval = DurationKt.toDuration(10, DurationUnit.SECONDS);
}
