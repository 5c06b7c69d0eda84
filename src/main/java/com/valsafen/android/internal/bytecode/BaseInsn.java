package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * An item with an opcode that writes itself, with its pool indices, to a CodeWriter.
 */
public abstract class BaseInsn {
  public abstract int getOpcode();

  public abstract void write(CodeWriter writer, ConstantPool pool);
}
