/*
 * Exposes the Label an implementing instruction refers to.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.codegen.Label;

public interface HasLabel {
  Label getLabel();
}
