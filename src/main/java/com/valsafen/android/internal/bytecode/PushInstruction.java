package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Two-byte instruction: the opcode and an 8-bit index.
 */
public class PushInstruction extends Instruction implements HasIndex {
  public int index;

  public PushInstruction(int opcode, int index) {
    super(opcode);
    this.index = index;
  }

  @Override
  public int getLength() {
    return LENGTH;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireByte(index);
    writer.writeShort(((index & 0xFF) << 8) + opcode);
  }

  public static final int LENGTH = 2;
}
