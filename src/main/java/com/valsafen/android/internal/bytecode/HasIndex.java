/*
 * Exposes an int index through getIndex for implementing instructions.
 */
package com.valsafen.android.internal.bytecode;

public interface HasIndex {
  int getIndex();
}
