/*
 * Turns a numeric DRM key status into a readable label; describeStatus only delegates to
 * statusToString.
 */
package com.valsafen.android.internal.drm;

public final class DrmSessionStatus {

    public static final String TAG = "DefaultDrmSession";

    public static final String describeStatus(int status) {
        return statusToString(status);
    }

    public static final String statusToString(int status) {
        switch (status) {
            case 0:
                return "usable";
            case 1:
                return "expired";
            case 2:
                return "output-restricted";
            case 3:
            // Statuses 3 and 5 both map to status-pending.
            case 5:
                return "status-pending";
            case 4:
                return "internal-error";
            // Any other value, including negatives, gives null, so callers must handle a missing
            // label.
            default:
                return null;
        }
    }
}
