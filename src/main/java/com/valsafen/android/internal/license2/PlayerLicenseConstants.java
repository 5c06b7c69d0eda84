/*
 * Holds only a private log tag for the player license handler.
 */
package com.valsafen.android.internal.license2;

public final class PlayerLicenseConstants {
    final static private String TAG = "PlayerLicenseHandler";
}
