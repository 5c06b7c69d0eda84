package com.valsafen.android.internal.mediacodec;

/**
 * List of all blacklist configuration fields
 */
public enum BlacklistField {
    /**
     * Names are read verbatim as JSON keys, so renaming a constant changes the expected file
     * format.
     */
    property,
    regexs,
    whitelist
}
