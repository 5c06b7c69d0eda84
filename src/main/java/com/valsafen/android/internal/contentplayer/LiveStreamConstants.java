package com.valsafen.android.internal.contentplayer;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Each long field holds a Kotlin Duration encoding, so read it through Duration APIs, not as raw
 * time units.
 */
public final class LiveStreamConstants {
  // interval for checking the live state, 15 seconds
  static final long CHECK_LIVE_INTERVAL;

  static {
    Duration.Companion companion = Duration.Companion;
    CHECK_LIVE_INTERVAL = DurationKt.toDuration(15, DurationUnit.SECONDS);
  }

  // time window in which recovery seeks are counted
  static final long RECOVERY_SEEK_WINDOW;

  static {
    RECOVERY_SEEK_WINDOW = DurationKt.toDuration(5, DurationUnit.MINUTES);
  }

  // the maximum number of recovery seeks within RECOVERY_SEEK_WINDOW
  private static final int MAX_AMOUNT_RECOVERY_SEEKS = 3;

  // the maximum number of consecutive errors
  private static final int MAX_CONSECUTIVE_ERRORS = 5;

  // the maximum time allowed to be stalling
  static final long MAX_ALLOWED_STALL_TIME;

  static {
    MAX_ALLOWED_STALL_TIME = DurationKt.toDuration(5, DurationUnit.SECONDS);
  }

  /**
   * Private key string; only this class can refer to it.
   */
  private static final String USE_MODERN_HTTP_ANDROID = "useModernHttpAndroid";
}
