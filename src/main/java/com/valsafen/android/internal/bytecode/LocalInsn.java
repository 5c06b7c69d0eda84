package com.valsafen.android.internal.bytecode;

/**
 * Instruction packing an index, a register and a value.
 */
public interface LocalInsn extends RegisterInsn, HasValue {
}
