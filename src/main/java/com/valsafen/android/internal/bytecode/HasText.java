/*
 * Exposes a String of text through getText for implementers.
 */
package com.valsafen.android.internal.bytecode;

public interface HasText {
  String getText();
}
