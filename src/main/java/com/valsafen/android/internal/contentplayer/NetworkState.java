/*
 * Three fixed network conditions; allValues builds a new array on each call, while getEntries
 * returns one shared list created at class load.
 */
package com.valsafen.android.internal.contentplayer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NetworkState {
  ONLINE,
  OFFLINE,
  INVALID_SECURITY;

  public static final NetworkState[] allValues() {
    return new NetworkState[]{ONLINE, OFFLINE, INVALID_SECURITY};
  }

  public static EnumEntries<NetworkState> getEntries() {
    return $ENTRIES;
  }

  private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(NetworkState.values());
}
