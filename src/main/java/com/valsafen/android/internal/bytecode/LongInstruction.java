package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Ten-byte instruction: the opcode and an 8-bit index, then a 64-bit value, low short first.
 */
public class LongInstruction extends Instruction implements HasIndex, HasWideValue {
  public int index;
  public long value;

  public LongInstruction(int opcode, int index, long value) {
    super(opcode);
    this.index = index;
    this.value = value;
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
  public long getWideValue() {
    return value;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireByte(index);
    writer.writeShort(((index & 0xFF) << 8) + opcode);
    for (int shift = 0; shift < 64; shift += 16) {
      writer.writeShort((int) (value >> shift) & 0xFFFF);
    }
  }

  public static final int LENGTH = 10;
}
