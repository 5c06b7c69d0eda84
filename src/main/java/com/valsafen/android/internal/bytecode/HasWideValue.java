/*
 * Exposes a long value through getWideValue for implementing instructions.
 */
package com.valsafen.android.internal.bytecode;

public interface HasWideValue {
  long getWideValue();
}
