/*
 * Holds a private log tag and a private storage name for license sources.
 */
package com.valsafen.android.internal.license2;

public final class LicenseSourceConstants {
    final static private String TAG = "LicenseSource";
    final static private String LICENSE_KEY_STORAGE = "ValsaFen.license";
}
