package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Two-byte instruction: the opcode alone.
 */
public class SimpleInstruction extends Instruction {
  public SimpleInstruction(int opcode) {
    super(opcode);
  }

  @Override
  public int getLength() {
    return LENGTH;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    writer.writeShort(opcode);
  }

  public static final int LENGTH = 2;
}
