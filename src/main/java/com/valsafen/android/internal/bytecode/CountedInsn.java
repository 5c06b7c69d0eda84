/*
 * Models a four-byte instruction. The first 16-bit word packs an 8-bit index above the opcode, and
 * the second word holds a 16-bit value that getRegister also reports. The static helpers read,
 * skip or split those same words from a CodeReader.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class CountedInsn extends Instruction implements RegisterInsn {
  public int index;
  public int value;

  public CountedInsn(int opcode, int index, int value) {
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
  public int getRegister() {
    return value;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireByte(index);
    requireShort(value);
    // With opcode 0x12 and index 3 the first word is 0x0312. The mask keeps only the index's low
    // byte, so larger values are screened by requireByte first.
    writer.writeShort(((index & 0xFF) << 8) + opcode);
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
