package com.valsafen.android.internal.analytics3;

/**
 * Constants for the analytics reporter.
 */
public final class ReporterConstants {

    private static final String TAG = "AnalyticsReporterAPI";

    /**
     * Key under which the session id is stored.
     */
    private static final String SESSION_KEY_STORAGE = "sessionId";

}
