package com.valsafen.android.internal.contentplayer;

public final class IntegrationGuards {
  /**
   * Always throws and never returns; the Void type only lets it stand in expressions.
   */
  public static final Void throwIntegrationsShouldBeHandledAboveBasePlayer() {
    throw new kotlin.NotImplementedError("Integrations should be handled above the BasePlayer");
  }
}
