/*
 * Fixed build constants for a release build with debug off and a set application id.
 */
package com.valsafen.android.internal.mediacontroller;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valsafen.mediacodec";
    public static final String BUILD_TYPE = "release";

}
