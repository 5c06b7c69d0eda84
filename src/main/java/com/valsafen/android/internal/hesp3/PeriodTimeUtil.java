package com.valsafen.android.internal.hesp3;

import kotlin.time.Duration;

public final class PeriodTimeUtil {
    static final Object PERIOD_UID = new Object();

    // Creation date of the parent minus the presentation's current time.
    public static final long periodStartTime(HespPresentation presentation) {
        // The creation date in milliseconds and the current time in seconds become one Duration
        // unit before subtracting.
        return  Duration.K(kotlin.time.a_2.t(presentation.getParent().creationDateAsDate().getTime(), L9.b_2.MILLISECONDS), kotlin.time.a_2.r(presentation.getCurrentTime().toNumber(), L9.b_2.SECONDS));
    }
}
