/*
 * Encodes a six-byte instruction: an 8-bit index above the opcode, then a 32-bit constant-pool
 * index for a string, written as low then high 16-bit words. readWideIndex reassembles those words
 * in the same order.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class LongOperandInsn extends Instruction implements HasIndex, HasCount {
  public int index;
  public String constant;
  public int count;

  public LongOperandInsn(int opcode, String constant, int index) {
    super(opcode);
    this.index = index;
    this.constant = constant;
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
  public int getCount() {
    return count;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireByte(index);
    writer.writeShort(((index & 0xFF) << 8) + opcode);
    // The pool lookup happens at write time. Pool index 65538 (0x00010002) is written as 0x0002
    // then 0x0001.
    int value = pool.utf8Index(constant);
    writer.writeShort(value & 0xFFFF);
    writer.writeShort(value >> 16 & 0xFFFF);
  }

  public static final int LENGTH = 6;

  public static int readWideIndex(CodeReader reader) {
    // Java evaluates operands left to right, so the first word read is the low half. Reading
    // 0x0002 then 0x0001 yields 65538.
    return reader.readUnsignedShort() + (reader.readUnsignedShort() << 16);
  }

  public static void skipWideOperand(CodeReader reader) {
    reader.skipBytes(4);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
