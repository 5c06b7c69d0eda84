/*
 * Encodes a four-byte instruction whose first word packs 4-bit register and index fields above the
 * opcode and whose second word is a 16-bit value. The helpers read that value as signed and split
 * the first word back into its nibbles.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class PackedOperandInsn extends Instruction implements RegisterInsn, HasValue {
  public int index;
  public int register;
  public int value;

  public PackedOperandInsn(int opcode, int index, int register, int value) {
    super(opcode);
    this.index = index;
    this.register = register;
    this.value = value;
    // These checks run at construction because write keeps only four bits of each field.
    requireNibble(index);
    requireNibble(register);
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
  public int getRegister() {
    return register;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // The OR has a bit above bit 3 exactly when one operand does, so one check covers both
    // nibbles.
    requireNibble(index | register);
    writer.writeShort(((register & 0xF) << 12) + ((index & 0xF) << 8) + opcode);
    // The value is masked to 16 bits, so -2 is written as 0xFFFE, and readSignedIndex restores -2
    // through readShort.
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
    return operand >> 8 & 0xF;
  }

  public static int extractRegister(int operand) {
    return operand >> 12 & 0xF;
  }
}
