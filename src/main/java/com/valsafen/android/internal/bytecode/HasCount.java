/*
 * Exposes an int count through getCount for implementing instructions.
 */
package com.valsafen.android.internal.bytecode;

public interface HasCount {
  int getCount();
}
