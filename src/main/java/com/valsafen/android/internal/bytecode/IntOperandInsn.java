/*
 * Represents a four-byte instruction: an 8-bit index packed above the opcode in the first word,
 * then a 16-bit value in the second. The static helpers read or skip that second word and pull the
 * index out of the first.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class IntOperandInsn extends Instruction implements HasIndex, HasValue {
  public int index;
  public int value;

  public IntOperandInsn(int opcode, int index, int value) {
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
    // Only the low 16 bits of value are written, so 0x12345 is stored as 0x2345 and -1 as 0xFFFF.
    // readIndex returns the stored word unsigned, for example 65535.
    writer.writeShort(value & 0xFFFF);
  }

  public static final int LENGTH = 4;

  public static int readIndex(CodeReader reader) {
    return reader.readUnsignedShort();
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
