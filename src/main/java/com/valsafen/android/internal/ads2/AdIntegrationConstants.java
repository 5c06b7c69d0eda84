/*
 * Holds one private string constant and no other members.
 */
package com.valsafen.android.internal.ads2;

public final class AdIntegrationConstants {
  private static final String TAG = "ServerSideAdIntegration";
}
