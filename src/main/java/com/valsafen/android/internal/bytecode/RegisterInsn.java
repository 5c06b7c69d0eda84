package com.valsafen.android.internal.bytecode;

/**
 * Instruction packing a register beside its index.
 */
public interface RegisterInsn extends HasIndex {
  int getRegister();
}
