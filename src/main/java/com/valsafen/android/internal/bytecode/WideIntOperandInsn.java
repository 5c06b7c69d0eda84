/*
 * Encodes a four-byte instruction: an 8-bit index above the opcode, then a 16-bit value. Unlike
 * IntOperandInsn, its reader returns the value signed.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class WideIntOperandInsn extends Instruction implements HasIndex, HasValue {
  public int index;
  public int value;

  public WideIntOperandInsn(int opcode, int index, int value) {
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
    // Masking keeps 16 bits, so -5 is written as 0xFFFB and readSignedIndex returns -5. Values
    // outside that 16-bit range lose their upper bits.
    writer.writeShort(value & 0xFFFF);
  }

  public static final int LENGTH = 4;

  public static int readSignedIndex(CodeReader reader) {
    return reader.readShort();
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
