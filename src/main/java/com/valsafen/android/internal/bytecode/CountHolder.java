/*
 * Declares getCount, the single int count that implementers report.
 */
package com.valsafen.android.internal.bytecode;

public interface CountHolder {
  int getCount();
}
