/*
 * Encodes a six-byte instruction: an 8-bit index above the opcode, then a full 32-bit value as low
 * and high 16-bit words. The static helpers read, skip or split those words in the same order.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class WideValueInsn extends Instruction implements HasIndex, HasValue {
  public int index;
  public int value;

  public WideValueInsn(int opcode, int index, int value) {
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
  public int getValue() {
    return value;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireByte(index);
    writer.writeShort(((index & 0xFF) << 8) + opcode);
    // The value 0x00030004 is written as 0x0004 then 0x0003, and readWideIndex rebuilds it by
    // reading the low word first.
    writer.writeShort(value & 0xFFFF);
    writer.writeShort(value >> 16 & 0xFFFF);
  }

  public static final int LENGTH = 6;

  public static int readWideIndex(CodeReader reader) {
    return reader.readUnsignedShort() + (reader.readUnsignedShort() << 16);
  }

  public static void skipWideOperand(CodeReader reader) {
    reader.skipBytes(4);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
