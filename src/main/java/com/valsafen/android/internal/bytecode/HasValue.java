/*
 * Exposes an int value through getValue for implementing instructions.
 */
package com.valsafen.android.internal.bytecode;

public interface HasValue {
  int getValue();
}
