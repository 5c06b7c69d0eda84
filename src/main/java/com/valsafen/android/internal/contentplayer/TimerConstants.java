/*
 * Holds one private int constant, 200, and no other members.
 */
package com.valsafen.android.internal.contentplayer;

public final class TimerConstants {
  private static final int TIMER_PERIOD = 200;
}
