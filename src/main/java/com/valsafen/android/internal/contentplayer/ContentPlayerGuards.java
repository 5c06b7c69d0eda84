package com.valsafen.android.internal.contentplayer;

public final class ContentPlayerGuards {
  /**
   * Always throws and never returns; the Void type only lets it stand in expressions.
   */
  public static final Void throwShouldBeHandledAboveContentPlayer() {
    throw new j8.p_2("Should be handled above the ContentPlayer");
  }
}
