package com.valsafen.android.internal.mediacodec;

import android.os.Build;

import java.util.Locale;

/**
 * The device properties a blacklist entry can match its regexes against.
 */
public enum BlacklistKey {
    MANUFACTURER(Build.MANUFACTURER),
    BRAND(Build.BRAND),
    MODEL(Build.MODEL),
    DEVICE(Build.DEVICE),
    PRODUCT(Build.PRODUCT),
    HARDWARE(Build.HARDWARE),
    BOARD(Build.BOARD);

    private final String value;

    BlacklistKey(String value) {
        this.value = value;
    }

    /**
     * This device's value of the property; null when the device reports none.
     */
    public String pattern() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a name that is no property here
     */
    public static BlacklistKey fromString(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
