/*
 * Fixed build settings for the subtitles library: a release build, debugging off, and its package
 * name.
 */
package com.valsafen.android.internal.subtitles;

public final class SubtitlesBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.valsafen.android.subtitles";
  public static final String BUILD_TYPE = "release";
}
