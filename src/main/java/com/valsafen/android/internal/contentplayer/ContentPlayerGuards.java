package com.valsafen.android.internal.contentplayer;

public final class ContentPlayerGuards {
  /**
   * Always throws and never returns; the Void type only lets it stand in expressions.
   */
  public static final Void throwShouldBeHandledAboveContentPlayer() {
    throw new kotlin.NotImplementedError("Should be handled above the ContentPlayer");
  }
}
