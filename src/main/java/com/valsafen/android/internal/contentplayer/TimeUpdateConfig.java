package com.valsafen.android.internal.contentplayer;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class TimeUpdateConfig {
  public static final long getTimeUpdateInterval() {
    return timeUpdateInterval;
  }

  private static final long timeUpdateInterval;
  static {
    Duration.Companion companion = Duration.Companion;
    // The long is Kotlin's encoded Duration, not a plain millisecond count.
    timeUpdateInterval = DurationKt.toDuration(250, DurationUnit.MILLISECONDS);
  }
}
