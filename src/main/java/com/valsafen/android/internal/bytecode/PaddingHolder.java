/*
 * Lets callers read a label, offset and padding, and replace the padding.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.codegen.Label;

public interface PaddingHolder {
  int getOffset();
  int getPadding();
  void setPadding(int padding);
  Label getLabel();
}
