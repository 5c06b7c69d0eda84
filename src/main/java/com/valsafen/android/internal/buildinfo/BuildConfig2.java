package com.valsafen.android.internal.buildinfo;

/**
 * Compile-time constants marking a non-debug release build and naming an extension package.
 */
public final class BuildConfig2 {
    public static final boolean DEBUG = false;
    public static final String  EXT_PACKAGE   = "com.valsafen.ext";
    public static final String  BUILD_TYPE    = "release";
}
