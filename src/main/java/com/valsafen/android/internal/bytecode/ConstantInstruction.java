package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Two-byte instruction: a signed 4-bit value and a 4-bit index with the opcode.
 */
public class ConstantInstruction extends Instruction implements HasIndex, HasValue {
  public int index;
  public int value;

  public ConstantInstruction(int opcode, int index, int value) {
    super(opcode);
    this.index = index;
    this.value = value;
    requireNibble(index);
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
  public int getValue() {
    return value;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireNibble(index);
    // The value is the top nibble in two's complement, so -1 with index 2 and opcode 0x12 gives
    // 0xF212.
    writer.writeShort(((value & 0xF) << 12) + ((index & 0xF) << 8) + opcode);
  }

  public static final int LENGTH = 2;
}
