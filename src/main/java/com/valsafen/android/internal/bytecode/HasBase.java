/*
 * Exposes an int base value through getBase for implementing instructions.
 */
package com.valsafen.android.internal.bytecode;

public interface HasBase {
  int getBase();
}
