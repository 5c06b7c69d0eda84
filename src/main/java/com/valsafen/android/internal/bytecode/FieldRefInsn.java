/*
 * Encodes a four-byte instruction whose first word packs an 8-bit index above the opcode and whose
 * second word is a constant-pool index. The constructor decides whether a ConstantRef or a string
 * is held, and write chooses the lookup from the opcode. The opcode and the constructor therefore
 * have to agree.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.pool.ConstantRef;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class FieldRefInsn extends Instruction implements HasIndex, HasCount {
  public int index;
  public ConstantRef constant;
  public String stringConstant;
  public int count;

  /**
   * Leaves stringConstant null, so it fits only opcodes other than 26, 28, 31 and 34, whose write
   * path reads the ConstantRef.
   */
  public FieldRefInsn(int opcode, ConstantRef constant, int index) {
    super(opcode);
    this.index = index;
    this.constant = constant;
  }

  /**
   * Leaves constant null. write reads the string only for opcodes 26, 28, 31 and 34, and
   * labelIndex would receive null for any other opcode.
   */
  public FieldRefInsn(int opcode, String stringConstant, int index) {
    super(opcode);
    this.index = index;
    this.stringConstant = stringConstant;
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
    // Opcode 26 refers to a string, 28/31/34 to a type, all others to a constant reference.
    writer.writeShort(opcode == 26
        ? pool.utf8Index(stringConstant)
        : opcode != 28 && opcode != 31 && opcode != 34
            ? pool.labelIndex(constant)
            : pool.descriptorIndex(stringConstant));
  }

  public static final int LENGTH = 4;

  public static int readIndex(CodeReader reader) {
    return reader.readUnsignedShort();
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  /**
   * For operand 0x051A this returns 5, the byte that write placed above the opcode.
   */
  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
