package com.valsafen.android.internal.hesp3;

import kotlin.time.Duration;

public final class PeriodTimeUtil {
    static final Object PERIOD_UID = new Object();

    // Creation date of the parent minus the presentation's current time.
    public static final long periodStartTime(HespPresentation presentation) {
        // The creation date in milliseconds and the current time in seconds become one Duration
        // unit before subtracting.
        return  Duration.K(kotlin.time.DurationKt.toDuration(presentation.getParent().creationDateAsDate().getTime(), kotlin.time.DurationUnit.MILLISECONDS), kotlin.time.DurationKt.toDuration(presentation.getCurrentTime().toNumber(), kotlin.time.DurationUnit.SECONDS));
    }
}
